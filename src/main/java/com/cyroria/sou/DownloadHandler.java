/*
 * Tracks a download for the app detail screen through two messages: 211 polls every 300 ms until
 * AppUtils reports the app's download finished, then sets state 1 and broadcasts download_start,
 * and 212 resets the state to 0 after a user cancel and broadcasts download_cancel. Each change
 * rebinds the detail screen's state button.
 */
package com.cyroria.sou;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cyroria.sou.jump.JumpHelper;
import com.cyroria.sou.util.AppUtils;

final class DownloadHandler extends Handler {
	private ActivityNativeDetail activity;
	
	DownloadHandler(ActivityNativeDetail activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// Messages arriving while no app is loaded are dropped, which also ends the polling loop.
		if (this.activity.app != null) {
			switch (msg.what) {
				case 211:
					// check the download state
					if (AppUtils.isDownloadFinished(this.activity.context.getContentResolver(), 
							this.activity.app.id, this.activity.app.downloadUrl)) {
						// mark the item as started
						this.activity.app.downloadState = 1;  
        				this.activity.context.sendBroadcast(new Intent("download_start"));  
                        JumpHelper.bindItemState(this.activity.context, -1, this.activity.app, 
                        		null, this.activity.stateButton, true);
					}else {
						// not yet, reschedule the check
						removeMessages(211);
						sendMessageDelayed(Message.obtain(this.activity.handler, 211), 300);
					}
					break;
				case 212: 
					// user cancel task
					this.activity.app.downloadState = 0;
    				this.activity.context.sendBroadcast(new Intent("download_cancel"));  
                    JumpHelper.bindItemState(this.activity.context, -1, this.activity.app, 
                    		null, this.activity.stateButton, true);
					break;
			}
		}
	}
}
