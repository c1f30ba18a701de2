/*
 * Reports to a CustomerViewSwitcher's handler when an animation starts, sending message 115 with
 * the show flag boxed as a Boolean in obj; the end and repeat callbacks do nothing.
 */
package com.cyroria.sou.ui;

import android.os.Message;
import android.view.animation.Animation;

final class SwitcherAnimationListener implements
		Animation.AnimationListener {

	private CustomerViewSwitcher switcher;
	private boolean show;

	SwitcherAnimationListener(CustomerViewSwitcher switcher,boolean show) {
		this.switcher = switcher;
		this.show = show;
	}

	/**
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(Animation)
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {

	}

	/**
	 * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(Animation)
	 */
	@Override
	public final void onAnimationRepeat(Animation animation) {

	}

	/**
	 * @see android.view.animation.Animation.AnimationListener#onAnimationStart(Animation)
	 */
	@Override
	public final void onAnimationStart(Animation animation) {

		// If the switcher has no handler, the start goes unreported.
		if (switcher.handler != null) {
			Message msg = Message.obtain(switcher.handler, 115);
			msg.obj = show;
			switcher.handler.sendMessage(msg);
		}
	}
}
