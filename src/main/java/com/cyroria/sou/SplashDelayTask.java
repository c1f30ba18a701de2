/*
 * Requests the search hint once and the emotion data twice, one second apart, on a background
 * thread. Each result goes to the splash activity's messageHandler.
 */
package com.cyroria.sou;

import android.os.AsyncTask;

/**
 * delayed task for splash page
 */
final class SplashDelayTask extends AsyncTask {
	private ActivitySplash activity;
	
	SplashDelayTask(ActivitySplash activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return loadInBackground();
	}
	
	private Void loadInBackground() {
		activity.dataLoader.postSearchHint(activity.messageHandler);
		for (int i = 0; i < 2; ++i) {
			activity.dataLoader.postGetEmotion(activity.messageHandler);
			try {
				// The two one-second sleeps keep the task busy for about two seconds.
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				// An interrupt is only printed; the loop continues.
				e.printStackTrace();
			}
		}
		return null;
	}
}
