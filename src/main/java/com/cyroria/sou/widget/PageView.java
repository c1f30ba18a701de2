package com.cyroria.sou.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Horizontal pager: one adapter view per page, each pageWidth pixels wide and full height, side
 * by side. A drag or fling ends on a page edge. Every scroll position change, and every adapter
 * change, is reported to the PageScrollListener as the first and last visible page.
 */
public class PageView extends HorizontalScrollView {

	private LinearLayout pages;
	private ListAdapter adapter;
	private DataSetObserver observer = new PageObserver();
	private PageScrollListener listener;
	private int pageWidth;
	// page to scroll to at the next layout, -1 for none
	private int pendingPage = -1;
	// set when the touch just released ended in a fling, which snaps by itself
	private boolean flung;
	// slowest fling that moves on to the next page, in pixels per second
	private float pageFlingVelocity;

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		pageFlingVelocity = 400 * context.getResources().getDisplayMetrics().density;
		pages = new LinearLayout(context);
		pages.setOrientation(LinearLayout.HORIZONTAL);
		addView(pages, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Sets the width of every page in pixels.
	 */
	public void setPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
		int count = pages.getChildCount();
		for (int i = 0; i < count; i++) {
			pages.getChildAt(i).getLayoutParams().width = pageWidth;
		}
		pages.requestLayout();
	}

	public void setOnPageScrollListener(PageScrollListener listener) {
		this.listener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		setAdapter(adapter, 0);
	}

	/**
	 * Shows one page per item of adapter (none if it is null), starting at page startPosition,
	 * and follows the adapter's later changes.
	 */
	public void setAdapter(ListAdapter adapter, int startPosition) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		pages.removeAllViews();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			for (int i = 0; i < adapter.getCount(); i++) {
				pages.addView(pageAt(i, null), pageParams());
			}
		}
		pendingPage = Math.max(0, Math.min(startPosition, pages.getChildCount() - 1));
		requestLayout();
		reportScroll();
	}

	/**
	 * Returns a new list of all the adapter's items, empty when there is no adapter.
	 */
	public ArrayList<Object> getItems() {
		ArrayList<Object> items = new ArrayList<Object>();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				items.add(adapter.getItem(i));
			}
		}
		return items;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The start page can only be scrolled to once the pages have their size.
		if (pendingPage >= 0 && getWidth() > 0) {
			int page = pendingPage;
			pendingPage = -1;
			scrollTo(page * pageWidth, 0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		reportScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		flung = false;
		boolean handled = super.onTouchEvent(ev);
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
			int width = Math.max(pageWidth, 1);
			snapTo((getScrollX() + width / 2) / width);
		}
		return handled;
	}

	/**
	 * A fast fling moves to the next page edge in its direction instead of coasting; a slow one
	 * snaps to the nearest page like a plain release.
	 */
	@Override
	public void fling(int velocityX) {
		int width = Math.max(pageWidth, 1);
		flung = true;
		if (Math.abs(velocityX) < pageFlingVelocity) {
			snapTo((getScrollX() + width / 2) / width);
		} else if (velocityX > 0) {
			snapTo(getScrollX() / width + 1);
		} else {
			snapTo((getScrollX() + width - 1) / width - 1);
		}
	}

	private void snapTo(int page) {
		page = Math.max(0, Math.min(page, pages.getChildCount() - 1));
		smoothScrollTo(page * pageWidth, 0);
	}

	private LinearLayout.LayoutParams pageParams() {
		return new LinearLayout.LayoutParams(pageWidth, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Asks the adapter for page i. An adapter that gives no view gets an empty placeholder,
	 * tagged with this PageView so it is never passed back as a view to reuse.
	 */
	private View pageAt(int i, View old) {
		View convertView = (old == null || old.getTag() == this) ? null : old;
		View page = adapter.getView(i, convertView, pages);
		if (page == null) {
			page = new View(getContext());
			page.setTag(this);
		}
		return page;
	}

	/**
	 * Added items get new pages, a cleared adapter clears the pages, and any other change
	 * drops the extra pages and rebinds the rest.
	 */
	private void dataChanged() {
		int count = adapter.getCount();
		int shown = pages.getChildCount();
		if (count == 0) {
			pages.removeAllViews();
		} else if (count > shown) {
			for (int i = shown; i < count; i++) {
				pages.addView(pageAt(i, null), pageParams());
			}
		} else {
			if (shown > count) {
				pages.removeViews(count, shown - count);
			}
			for (int i = 0; i < count; i++) {
				View old = pages.getChildAt(i);
				View page = pageAt(i, old);
				if (page != old) {
					pages.removeViewAt(i);
					pages.addView(page, i, pageParams());
				}
			}
		}
		if (pendingPage >= 0) {
			pendingPage = Math.max(0, Math.min(pendingPage, count - 1));
		}
		requestLayout();
		reportScroll();
	}

	/**
	 * Tells the listener the first and last page that are at least partly visible; with no pages
	 * that is 0 and -1. Before the start page is scrolled to, that page counts as the position.
	 */
	private void reportScroll() {
		if (listener == null || adapter == null) {
			return;
		}
		int width = Math.max(pageWidth, 1);
		int x = pendingPage >= 0 ? pendingPage * width : getScrollX();
		int visible = getWidth() - getPaddingLeft() - getPaddingRight();
		if (visible <= 0) {
			visible = width;
		}
		int count = pages.getChildCount();
		int first = Math.max(0, Math.min(x / width, count - 1));
		int last = Math.min((x + visible - 1) / width, count - 1);
		listener.onPageScroll(first, last);
	}

	private final class PageObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			dataChanged();
		}
	}
}
