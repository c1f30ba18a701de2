/*
 * Applies pending category list refreshes: message 610 redraws the adapter once, only when an icon
 * load has set hasRequested.
 */
package com.cyroria.sou;

import android.os.Handler;
import android.os.Message;

final class CategoryHandler extends Handler {
	private ActivityCategoryList activity;
	
	CategoryHandler(ActivityCategoryList activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 610:
				if (this.activity.adapter != null
						&& this.activity.hasRequested) {
					this.activity.adapter.notifyDataSetChanged();
					this.activity.hasRequested = false;
					
					// Drops any queued 610 messages, since this one redraw covers them.
					removeMessages(610);
				}
				break;
		}
	}
}
