package com.cyroria.sou;

import android.os.AsyncTask;

final class InitTask extends AsyncTask {
	private ActivityMainNative activity;
	
	InitTask(ActivityMainNative activity) {
		this.activity = activity;
	}
	
	/**
	 * Clears yesterday's category flags, asks for an update and reports the installed packages, in
	 * that order, all off the UI thread.
	 */
	@Override
    protected final Object doInBackground(Object[] params) {
		// clear the category flags of yesterday
		this.activity.clearYesterdayRequestFlags();
		
		this.activity.requestUpdate();
		
		this.activity.uploadInstalledPackages();
		
		return null;
    }
}
