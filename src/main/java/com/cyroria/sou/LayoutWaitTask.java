package com.cyroria.sou;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;

/**
 * Waits off the UI thread until descriptionView has a layout. onPostExecute then decides on the UI
 * thread whether to show the expand button.
 */
final class LayoutWaitTask extends AsyncTask {
	private ActivityNativeDetail activity;
	
	LayoutWaitTask(ActivityNativeDetail activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		// wait for layout, ten seconds at most, so that a screen left before it is laid out does not
		// keep the thread
		for (int i = 0; i < 200 && this.activity.descriptionView.getLayout() == null; i++) {
			SystemClock.sleep(50);
		}
		return null;
	}
	
	@Override
    protected final void onPostExecute(Object result) {
		// The button is shown only for more than four lines, and it is never hidden here.
		if (this.activity.descriptionView.getLineCount() > 4) {
			this.activity.expandButton.setVisibility(View.VISIBLE);
		}
    }
}
