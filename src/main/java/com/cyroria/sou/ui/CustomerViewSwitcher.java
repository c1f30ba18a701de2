package com.cyroria.sou.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Two-page tile switcher of the main screen. A horizontal fling or a shake slides the other page
 * in; when its slide starts, SwitcherAnimationListener sends message 115 to handler, which
 * refills the page from the history. Going back is refused at the first history page.
 */
public class CustomerViewSwitcher extends FrameLayout {

	private static final int DURATION = 300;

	Handler handler;
	// index of the page on screen
	private int current;
	// true while the first page of the history is shown
	private boolean reachedEdge;
	private GestureDetector detector;
	// shortest horizontal move that counts as a fling, in pixels
	private float flingDistance;

	public CustomerViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new FlingListener());
		flingDistance = 40 * context.getResources().getDisplayMetrics().density;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setReachedEdge(boolean reachedEdge) {
		this.reachedEdge = reachedEdge;
	}

	/**
	 * The first page added shows; the others wait hidden.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		child.setVisibility(getChildCount() == 1 ? View.VISIBLE : View.GONE);
	}

	public View getCurrentView() {
		return getChildAt(current);
	}

	/**
	 * Slides in the other page: from the right for next, from the left otherwise.
	 */
	public void switchView(boolean next) {
		float from = next ? 1f : -1f;
		Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		in.setDuration(DURATION);
		in.setAnimationListener(new SwitcherAnimationListener(this, next));
		Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -from, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		out.setDuration(DURATION);
		View shown = getCurrentView();
		current = (current + (next ? 1 : getChildCount() - 1)) % getChildCount();
		shown.startAnimation(out);
		shown.setVisibility(View.GONE);
		getCurrentView().setVisibility(View.VISIBLE);
		getCurrentView().startAnimation(in);
	}

	/**
	 * Sees every event while a tile holds the touch; a fling takes the touch over, so the tile
	 * gets a cancel instead of a click.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return detector.onTouchEvent(ev);
	}

	/**
	 * Reached when no tile holds the touch; the down event was already seen in
	 * onInterceptTouchEvent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if ((ev.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN) {
			detector.onTouchEvent(ev);
		}
		return true;
	}

	private final class FlingListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null) {
				return false;
			}
			float dx = e2.getX() - e1.getX();
			if (Math.abs(dx) < flingDistance || Math.abs(velocityX) < Math.abs(velocityY)) {
				return false;
			}
			if (dx < 0) {
				switchView(true);
			} else if (!reachedEdge) {
				switchView(false);
			}
			return true;
		}
	}
}
