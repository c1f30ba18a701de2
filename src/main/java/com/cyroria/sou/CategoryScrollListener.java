/*
 * Flushes a pending category list refresh when scrolling stops, by sending message 610 to the
 * activity's handler if an icon load set hasRequested.
 */
package com.cyroria.sou;

import android.widget.AbsListView;

final class CategoryScrollListener implements AbsListView.OnScrollListener {
	private ActivityCategoryList activity;
	
	CategoryScrollListener(ActivityCategoryList activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// nothing to do
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// refresh the list once scrolling stops
				if (this.activity.hasRequested) {
					// Sent without delay, so icons cached during the scroll show once it ends.
					this.activity.handler.sendEmptyMessage(610);
				}
				
				break;
		}
	}
}
