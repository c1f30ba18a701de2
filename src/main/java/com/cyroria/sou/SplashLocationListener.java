package com.cyroria.sou;

import com.cyroria.sou.parser.AppDetailRepository;
import com.cyroria.sou.util.StringUtil;

final class SplashLocationListener implements com.baidu.location.h {
	private ActivitySplash splashRef;
	
	SplashLocationListener(ActivitySplash activity) {
		splashRef = activity;
	}

	@Override
	public final void a(String responses) {
		// Null responses and network exceptions go straight to main; code 161 shows the error
		// dialog unless the splash is paused.
		if (responses != null && !StringUtil.contains(responses, "InternetException")) {
			int parsedCode = AppDetailRepository.parseErrorCode(responses);
			if (parsedCode == 161) {
				splashRef.errorMessage = responses;
				if (!splashRef.paused) {
					splashRef.showErrorDialog();
				}
			} else {
				splashRef.proceedToMain();
			}
		} else {
			splashRef.proceedToMain();
		}
	}
}
