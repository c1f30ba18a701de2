package com.cyroria.sou;

import android.content.DialogInterface;

/**
 * Button and cancel handler of the splash's location dialog: goes on to the main screen.
 */
final class SplashDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	private ActivitySplash activity;
	
	SplashDialogListener(ActivitySplash activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which) {
		this.activity.proceedToMain();
    }

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.proceedToMain();
	}
}
