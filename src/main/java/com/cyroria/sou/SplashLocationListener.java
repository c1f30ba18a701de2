package com.cyroria.sou;

import com.cyroria.sou.parser.AppDetailRepository;
import com.cyroria.sou.util.StringUtil;

final class SplashLocationListener implements com.baidu.location.h {
	private ActivitySplash activity;
	
	SplashLocationListener(ActivitySplash activity) {
		this.activity = activity;
	}

	@Override
	public final void a(String response) {
		// Null response and network exceptions go straight to main; code 161 shows the location
		// dialog unless the splash is paused.
		if (response != null && !StringUtil.contains(response, "InternetException")) {
			int parsedCode = AppDetailRepository.parseErrorCode(response);
			if (parsedCode == 161) {
				activity.location = response;
				if (!activity.paused) {
					activity.showLocationDialog();
				}
			} else {
				activity.proceedToMain();
			}
		} else {
			activity.proceedToMain();
		}
	}
}
