package com.cyroria.sou;

import com.cyroria.sou.log.StatLogger;
import com.cyroria.sou.widget.PageScrollListener;

final class ScrollListener implements PageScrollListener {
	private ActivityScrollDetail activity;
	
	ScrollListener(ActivityScrollDetail activity) {
		this.activity = activity;
	}
	
	/**
	 * Prefetches once the last visible item is within five of the end: with 20 items, from index
	 * 15 on. loading and reachedEnd prevent duplicate or pointless requests. adapter must be
	 * non-null. Every scroll is logged.
	 */
	@Override
	public final void onPageScroll(int firstVisibleItem, int lastVisibleItem) {
		// can load more pages and end not reached
		if (!this.activity.loading && !this.activity.reachedEnd
				&& lastVisibleItem >= this.activity.adapter.getCount() - 5) {
			// load more data from next page
			ActivityScrollDetail.loadMore(this.activity);
			
			// refresh results from next page
			ActivityScrollDetail.markLoading(this.activity);
		}

		StatLogger.log(this.activity.pageName, this.activity.fromPage, 
				firstVisibleItem, lastVisibleItem);
	}
}
