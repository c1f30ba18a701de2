/*
 * Click handler that, when the card has an app, opens ActivitySnapshotBrowse with it and then logs
 * a snapshotClick event; a card without an app ignores the tap.
 */
package com.cyroria.sou.ui;

import android.content.Intent;
import android.view.View;

import com.cyroria.sou.ActivitySnapshotBrowse;
import com.cyroria.sou.log.StatLogger;

/**
 * Opens the screenshots of the fresh app a card shows.
 */
final class SnapshotClickListener implements View.OnClickListener {

	private FreshAppView view;

	SnapshotClickListener(FreshAppView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		if (view.app != null) {
			Intent it = new Intent();
			it.setClassName(view.context, ActivitySnapshotBrowse.class.getName());
			it.putExtra("app", view.app);
			it.putExtra("fromPage", view.pageName + "|A" + view.app.name);
			view.context.startActivity(it);
			// The event value is the app id, a bar and the name, the same form the summary click
			// logs.
			StatLogger.logEvent(view.pageName, view.activityId, "snapshotClick", view.app.id + "|"
					+ view.app.name);
		}
	}
}
