package com.cyroria.sou;

import android.os.Handler;
import android.os.Message;

import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.util.AppUtils;

final class ResultHandler extends Handler {
	private ActivitySearchResult activity;
	
	ResultHandler(ActivitySearchResult activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		if (activity.adapter == null)
			return;
		
		switch (msg.what) {
			case 210:
				// While the list is scrolling, refreshes wait 300 ms; removing any pending 210 first
				// keeps only one queued.
				if (!activity.isScrolling) {
					activity.adapter.notifyDataSetChanged();
				} else {
					removeMessages(210);
					sendMessageDelayed(obtainMessage(210), 300);
				}
				break;
			case 211:
				// msg.obj must be an Integer adapter index; indexes past the end are dropped.
				int startPosition = (Integer)msg.obj;
				
				if (startPosition < activity.adapter.getCount()) {
					AppInfo app = (AppInfo)activity.adapter.getItem(startPosition);
					
					if (app != null) {
						if (AppUtils.isDownloadFinished(activity.getContentResolver(), 
								app.id, app.downloadUrl)) {
							app.downloadState = 1;
							activity.adapter.notifyDataSetChanged();
						} else {
							// Checks again after 300 ms until the download for this item is
							// finished; other items' checks stay queued.
							removeMessages(211, msg.obj);
							sendMessageDelayed(Message.obtain(activity.uiHandler, 211, msg.obj), 300);
						}
					}
				}
				break;
			case 212:
				int cancelPosition = (Integer)msg.obj;
				
				if (cancelPosition < activity.adapter.getCount()) {
					AppInfo app = (AppInfo)activity.adapter.getItem(cancelPosition);
					if (app != null) {
						// 212 resets the item's downloadState to 0 without checking the download.
						app.downloadState = 0;
						activity.adapter.notifyDataSetChanged();
					}
				}
				break;
		}
	}
}
