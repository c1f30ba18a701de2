/*
 * Dialog button handler whose click performs no action; it takes the main activity but changes no
 * state.
 */
package com.cyroria.sou;

import android.content.DialogInterface;

final class NoopDialogListener implements DialogInterface.OnClickListener {
	@SuppressWarnings("unused")
	private ActivityMainNative activity;
	
	NoopDialogListener(ActivityMainNative activity) {
		this.activity = activity;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
		// nothing to do
    }
}
