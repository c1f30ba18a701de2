/*
 * Marks a touched TextView as selected.
 */
package com.cyroria.sou;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

final class WordTouchListener implements View.OnTouchListener {
	private ActivitySearchResult activity;
	
	WordTouchListener(ActivitySearchResult activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		((TextView)v).setSelected(true);
		// Returning true consumes each event, so the view's own touch handling, including any
		// click listener, does not run.
		return true;
	}
	
}
