/*
 * Finishes the about activity passed to the constructor whenever the view it is attached to is
 * clicked.
 */
package com.cyroria.sou;

import android.view.View;

final class AboutFinishClickListener implements View.OnClickListener {
	private ActivityMenuAbout activity;
	
	AboutFinishClickListener(ActivityMenuAbout activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
