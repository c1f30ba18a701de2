/*
 * Dialog button handler that starts the update download only when the installed version code is
 * below the update's base version code.
 */
package com.cyroria.sou;

import android.content.DialogInterface;

import com.cyroria.sou.util.AppUtils;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	private ActivityMainNative activity;
	
	ConfirmDialogListener(ActivityMainNative activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which) {
		// Example: installed 12 and base 15 starts the download; installed 15 does nothing.
		if (AppUtils.getAppVersionCode(activity.activityContext) < this.activity.updateInfo.baseVersionCode) {
			// download new version
			this.activity.downloadUpdate();
		}
    }
}
