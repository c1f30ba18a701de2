/*
 * Applies download_complete and download_error broadcasts to the application's shared result list
 * through AppUtils.findAndUpdateTask, notifying the scroll detail screen's item listeners.
 */
package com.cyroria.sou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyroria.sou.util.AppUtils;

final class ScrollDownloadReceiver extends BroadcastReceiver {
	private ActivityScrollDetail activity;
	
	ScrollDownloadReceiver(ActivityScrollDetail activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (this.activity.stopped) {
			// ignore while stopped and the search result page is running
			if (AppUtils.isTaskRunning(this.activity.context, "ActivitySearchResult")) {
				return;
			}
		}
		
		if (intent.getAction().equals("download_complete") 
				|| (intent.getAction().equals("download_error"))) {
			// Nothing is updated before the adapter exists, although the list itself is read from
			// the application rather than the adapter.
			if (this.activity.adapter != null) {
				AppUtils.findAndUpdateTask(intent, ((SouApplication) this.activity.getApplication())
						.getResults(), this.activity.itemListeners);
			}
		}
	}
}
