package com.cyroria.sou;

import android.app.SearchManager;
import android.view.View;

/**
 * shows the main views again when the search dialog is dismissed
 */
final class MainDismissListener implements SearchManager.OnDismissListener {
	private ActivityMainNative activity;
	
	MainDismissListener(ActivityMainNative activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss() {
		// Restores the same three views as MainCancelListener; keep the two in step.
		activity.searchBox.setVisibility(View.VISIBLE);
		activity.voiceButton.setVisibility(View.VISIBLE);
		activity.logoImage.setVisibility(View.VISIBLE);
	}
}
