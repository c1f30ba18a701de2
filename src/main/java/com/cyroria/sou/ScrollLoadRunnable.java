/*
 * Attaches results to the scroll detail page view and hides the progress view: a first run builds
 * an adapter over the application's results, and later runs clear the existing adapter instead.
 */
package com.cyroria.sou;

import android.view.View;

final class ScrollLoadRunnable implements Runnable {
	private ActivityScrollDetail activity;
	
	ScrollLoadRunnable(ActivityScrollDetail activity) {
		this.activity = activity;
	}
	
	@Override
    public final void run() {
		SouApplication application = (SouApplication) this.activity.getApplication();
		
		if (this.activity.adapter == null) {
			if (application.getResults() != null) {
				this.activity.adapter = new ScrollDetailAdapter(this.activity.context, application.getResults());
			}
		}else {
			// clear old data first
			this.activity.adapter.clear();
		}
		
		// Runs even when no adapter was built, passing null.
		this.activity.pageView.setAdapter(this.activity.adapter, application.getSelectedPosition());
		this.activity.progressView.setVisibility(View.GONE);
	}
}
