/*
 * Runs main-page actions on the UI thread. Message 114 shows the logo hint and requests ads when
 * history is empty. Message 115 moves through history and refreshes the shown items. Message 117
 * exits.
 */
package com.cyroria.sou;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

/**
 * handler for display loaded main page
 */
final class MainHandler extends Handler {
	private ActivityMainNative activity;
	
	MainHandler(ActivityMainNative activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 114:
				activity.showLogoHint();
				
				if (activity.app.isHistoryEmpty()) {
					activity.requestAds();
				}
				break;
			case 115:
				// The Boolean object gives the direction; true moves forward.
				boolean next = (Boolean)msg.obj;
				activity.items = activity.app.navigateHistory(activity.items, next);
				// A null result from navigateHistory leaves the current layout unchanged.
				if (activity.items != null) {
					activity.fillItemLayout(
							(LinearLayout)activity.viewSwitcher.getCurrentView());
				}

				// Ads are requested only when moving forward lands on the last entry.
				if (next && activity.app.isAtLast()) {
					activity.requestAds();
				}
				
				// The switcher is told it reached an edge only at the first entry.
				if (activity.app.isAtFirst()) {
					activity.viewSwitcher.setReachedEdge(true);
				} else {
					activity.viewSwitcher.setReachedEdge(false);
				}
				break;
			case 117:
				activity.exitProcess();
				break;
		}
	}
}
