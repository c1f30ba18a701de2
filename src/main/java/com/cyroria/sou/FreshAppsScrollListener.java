package com.cyroria.sou;

import com.cyroria.sou.log.StatLogger;
import com.cyroria.sou.widget.PageScrollListener;

final class FreshAppsScrollListener implements PageScrollListener {
	private ActivityFreshApps apps;
	
	FreshAppsScrollListener(ActivityFreshApps activity) {
		apps = activity;
	}
	
	@Override
	public final void onPageScroll(int position, int oset) {
		if (!apps.loading) {
			// With 20 items loaded, oset 16 or more requests the next page, unless a load is
			// running or there is no more data.
			if (!apps.noMoreData && oset >= (apps.appAdapter.getCount() - 4)) {
				apps.loading = true;
				apps.dataLoader.postQiuFresh(apps.offset, apps.pageSize, apps.messageHandler);
			}
		}
		StatLogger.log(apps.pageName, apps.fromPage, position, oset);
	}
}
