package com.cyroria.sou;

import android.widget.AbsListView;

final class ResultScrollListener implements AbsListView.OnScrollListener {
	private ActivitySearchResult activity;
	
	ResultScrollListener(ActivitySearchResult activity) {
		this.activity = activity;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	 
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
	        // Icons load only once scrolling stops; while the list moves, isScrolling makes
	        // ResultHandler postpone refreshes.
	        case SCROLL_STATE_IDLE:
	            activity.isScrolling = false;
				System.gc();
	            ActivitySearchResult.loadPendingIcons(activity);
	            break;
	        default:
	            activity.isScrolling = true;
	            break;
        }
	        	        
        // request the next page when close to the end of the list
        if (view.getLastVisiblePosition() >= activity.adapter.getCount() - 5 && activity.offset != activity.requestedOffset) {
           // With 40 items this is reached from position 35 onward, once per offset, and icons are
           // not deferred for the new page.
           activity.isScrolling = false;
           activity.requestPage();
        }
	}
}
