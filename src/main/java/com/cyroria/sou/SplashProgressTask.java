/*
 * Runs cache, stats and location setup in the background, then finishes splash setup on the UI
 * thread.
 */
package com.cyroria.sou;

import android.os.AsyncTask;

import com.dramenia.d;
import com.dramenia.e;

final class SplashProgressTask extends AsyncTask {
	private ActivitySplash activity;
	
	SplashProgressTask(ActivitySplash activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		activity.initCache();
		activity.initStats();
		activity.initLocation();
		// Publishing progress makes onProgressUpdate run on the UI thread after all three init
		// calls return.
		publishProgress();
		return null;
	}
	
	@Override
	protected final void onProgressUpdate(Object... values) {
		e.a(activity.context, d.NotificationBar);
		activity.onInitDone();
	}
}
