package com.cyroria.sou;

import com.cyroria.sou.log.StatLogger;
import com.cyroria.sou.widget.PageScrollListener;

final class FreshAppsScrollListener implements PageScrollListener {
	private ActivityFreshApps activity;
	
	FreshAppsScrollListener(ActivityFreshApps activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onPageScroll(int firstVisibleItem, int lastVisibleItem) {
		if (!activity.loading) {
			// With 20 items loaded, lastVisibleItem 16 or more requests the next page, unless a load
			// is running or there is no more data.
			if (!activity.noMoreData && lastVisibleItem >= (activity.appAdapter.getCount() - 4)) {
				activity.loading = true;
				activity.dataLoader.postQiuFresh(activity.offset, activity.pageSize, activity.messageHandler);
			}
		}
		StatLogger.log(activity.pageName, activity.fromPage, firstVisibleItem, lastVisibleItem);
	}
}
