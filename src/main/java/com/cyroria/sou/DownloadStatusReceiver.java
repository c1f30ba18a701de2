/*
 * Receives download broadcasts for the detail screen, setting the app's state to 0 on
 * download_error or 2 on download_complete, then rebinding the state button.
 */
package com.cyroria.sou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyroria.sou.jump.JumpHelper;

final class DownloadStatusReceiver extends BroadcastReceiver {
	private ActivityNativeDetail activity;
	
	DownloadStatusReceiver(ActivityNativeDetail activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (this.activity.app != null) {
			if (intent.getAction().equals("download_error")) {
				this.activity.app.downloadState = 0;
			}else if (intent.getAction().equals("download_complete")) {
				this.activity.app.downloadState = 2;
			}

			// Runs for any other action too, rebinding with the state unchanged.
			JumpHelper.bindItemState(this.activity.context, -1, this.activity.app, null, 
					this.activity.stateButton, true);
		}
	}
}
