package com.cyroria.sou;

import android.app.SearchManager;
import android.view.View;

/**
 * shows the main views again when the search dialog is cancelled
 */
final class MainCancelListener implements SearchManager.OnCancelListener {
	private ActivityMainNative activity;
	
	MainCancelListener(ActivityMainNative activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel() {
		// Same three views as MainDismissListener, so both ways of closing the dialog leave the
		// screen alike.
		activity.searchBox.setVisibility(View.VISIBLE);
		activity.voiceButton.setVisibility(View.VISIBLE);
		activity.logoImage.setVisibility(View.VISIBLE);
	}
}
