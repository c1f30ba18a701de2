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
	        // Icons load only once scrolling stops; while the list moves, deferIcons makes
	        // ResultHandler postpone refreshes.
	        case SCROLL_STATE_IDLE:
	            activity.deferIcons = false;
				System.gc();
	            ActivitySearchResult.loadVisibleIcons(activity);
	            break;
	        default:
	            activity.deferIcons = true;
	            break;
        }
	        	        
        // request the next page when close to the end of the list
        if (view.getLastVisiblePosition() >= activity.resultAdapter.getCount() - 5 && activity.offset != activity.lastRequestOffset) {
           // With 40 items this is reached from position 35 onward, once per offset, and icons are
           // not deferred for the new page.
           activity.deferIcons = false;
           activity.requestPage();
        }
	}
}
