package com.cyroria.sou;

import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

/**
 * Asks for the next page of logos once the strip is scrolled to within half a screen of its end.
 */
final class LogoScrollListener implements ViewTreeObserver.OnScrollChangedListener {
	private ActivityChangeLogo activity;
	private HorizontalScrollView scroll;

	LogoScrollListener(ActivityChangeLogo activity, HorizontalScrollView scroll) {
		this.activity = activity;
		this.scroll = scroll;
	}

	@Override
	public final void onScrollChanged() {
		if (!activity.loading && scroll.getChildCount() > 0
				&& scroll.getScrollX() + scroll.getWidth() * 3 / 2 >= scroll.getChildAt(0).getWidth()) {
			activity.requestLogos();
		}
	}
}
