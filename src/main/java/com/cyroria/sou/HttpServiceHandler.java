package com.cyroria.sou;

import android.os.Handler;
import android.os.Message;

/**
 * passes status codes and responses to the activity unless it is stopped
 */
final class HttpServiceHandler extends Handler {
	private HttpServiceSupportForActivity activity;
	
	HttpServiceHandler(HttpServiceSupportForActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// stopped is static, so it silences every handler of this type at once.
		if (!HttpServiceSupportForActivity.stopped) {
			switch (msg.what) {
				// The Integer status code is stored before showErrorView reads it.
				case 0:
					activity.errorState = (Integer)msg.obj;
					activity.showErrorView();
					break;
				case 1:
					activity.handleMessage(msg);
					break;
			}
		}
	}
}
