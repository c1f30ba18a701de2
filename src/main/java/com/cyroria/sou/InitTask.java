package com.cyroria.sou;

import android.os.AsyncTask;

final class InitTask extends AsyncTask {
	private ActivityMainNative activity;
	
	InitTask(ActivityMainNative activity) {
		this.activity = activity;
	}
	
	/**
	 * Loads content, requests ads and sets up the logo, in that order, all off the UI thread.
	 */
	@Override
    protected final Object doInBackground(Object[] params) {
		// load page content
		ActivityMainNative.loadContent(this.activity);
		
		ActivityMainNative.requestAds(this.activity);
		
		ActivityMainNative.initLogo(this.activity);
		
		return null;
    }
}
