package com.cyroria.sou.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Hands the request results of one FreshAppView back to it.
 */
final class FreshAppHandler extends Handler {

	private FreshAppView view;

	FreshAppHandler(FreshAppView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		// what 1 carries a RequestTask in obj; a failed request changes nothing
		if (msg.what == 1) {
			view.handleMessage(msg);
		}
	}
}
