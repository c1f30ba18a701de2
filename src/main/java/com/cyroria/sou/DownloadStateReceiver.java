/*
 * Keeps download states in the search result list in step with download broadcasts. Complete and
 * error broadcasts update the matching item in place. Start and cancel broadcasts are handed to
 * the activity's uiHandler as messages 211 and 212, which ResultHandler handles.
 */
package com.cyroria.sou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.cyroria.sou.util.AppUtils;

/**
 * download state receiver for current activity
 */
final class DownloadStateReceiver extends BroadcastReceiver {
	private ActivitySearchResult activity;
	
	DownloadStateReceiver(ActivitySearchResult activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Refreshes when the activity is not stopped, or when no ActivityScrollDetail task is
		// running.
		if (intent.getAction().equals("download_complete") || intent.getAction().equals("download_error")) {
			if (!activity.isStopped || !AppUtils.isTaskRunning(activity.context, "ActivityScrollDetail")) {
				if (activity.adapter != null) {
					AppUtils.findAndUpdateTask(intent, activity.adapter.getNonNullItems(), null);
					activity.adapter.notifyDataSetChanged();
				}
			}
		} else if (intent.getAction().equals("download_start") || intent.getAction().equals("download_cancel")) {
			// A broadcast without a position extra gets -1 and is dropped.
			int position = intent.getIntExtra("position", -1);
			if (position >= 0) {
				Message msg = Message.obtain();
				// 211 marks a start and 212 a cancel, with the position as the message object.
				msg.what = intent.getAction().equals("download_start") ? 211 : 212;
				msg.obj = position;
				activity.uiHandler.sendMessage(msg);
			}
		}
	}
}
