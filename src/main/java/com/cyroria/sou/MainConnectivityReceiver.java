/*
 * Reacts to two broadcasts for the main activity. A connectivity change loads content once, when
 * the network is up and nothing has loaded yet. Adding a package whose data string contains this
 * app's package name deletes a stored download entry.
 */
package com.cyroria.sou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.cyroria.sou.downloads.DownloadManagerHelper;
import com.cyroria.sou.util.NetworkUtil;
import com.cyroria.sou.util.StringUtil;

/**
 * loads content once the network is available and removes the download
 * entry when this package gets installed
 */
final class MainConnectivityReceiver extends BroadcastReceiver{
	private ActivityMainNative activity;
	
	MainConnectivityReceiver(ActivityMainNative activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (NetworkUtil.isNetworkAvailable(activity.activityContext)) {
				// The loaded flag keeps repeated connectivity broadcasts from reloading content.
				if (!activity.loaded) {
					activity.loadContent();
				}
			}
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
				&& StringUtil.contains(intent.getDataString(), AppConstants.packageName)) {
			DownloadManagerHelper manager = DownloadManagerHelper.getInstance(activity.activityContext);
			// A null uri means there is nothing to delete.
			Uri uri = manager.getDownloadUri(1);
			
			if (uri != null) {
				activity.activityContext.getContentResolver().delete(uri, null, null);
			}
		}
	}
}
