package com.cyroria.sou.widget;

/**
 * Told by a PageView which pages are visible each time its scroll position changes.
 */
public interface PageScrollListener {

	/**
	 * Called with the index of the first and last page that are at least partly visible. When
	 * there are no pages, lastVisibleItem is firstVisibleItem - 1.
	 */
	void onPageScroll(int firstVisibleItem, int lastVisibleItem);
}
