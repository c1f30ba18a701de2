/*
 * Dialog button handler that ends the process through the activity's exitProcess, whichever button
 * it is attached to.
 */
package com.cyroria.sou;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
	private ActivityMainNative activity;
	
	DialogOkListener(ActivityMainNative activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which) {
		// exit
		this.activity.exitProcess();
    }
}
