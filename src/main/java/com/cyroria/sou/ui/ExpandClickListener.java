package com.cyroria.sou.ui;

import android.view.View;

/**
 * Opens the whole intro of a fresh app card, or folds it back to three lines.
 */
final class ExpandClickListener implements View.OnClickListener {

	private FreshAppView view;

	ExpandClickListener(FreshAppView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		if (view.linkTextView.getMaxLines() == 3) {
			view.linkTextView.setMaxLines(Integer.MAX_VALUE);
		} else {
			view.linkTextView.setMaxLines(3);
		}
	}
}
