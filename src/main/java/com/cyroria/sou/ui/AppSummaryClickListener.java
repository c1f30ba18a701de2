/*
 * Click handler that, when the card has an app, opens ActivityScrollDetail with it and then logs
 * an appItemClick event; a card without an app ignores the tap.
 */
package com.cyroria.sou.ui;

import android.content.Intent;
import android.view.View;

import com.cyroria.sou.ActivityScrollDetail;
import com.cyroria.sou.log.StatLogger;

/**
 * Opens the detail page of the fresh app a card shows.
 */
final class AppSummaryClickListener implements View.OnClickListener {

	private FreshAppView view;

	AppSummaryClickListener(FreshAppView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		if (view.app != null) {
			Intent it = new Intent();
			it.setClassName(view.context, ActivityScrollDetail.class.getName());
			// fromPage is the page name, then |A, then the app name; page main and app Foo give
			// main|AFoo.
			it.putExtra("fromPage", view.pageName + "|A" + view.app.name);
			it.putExtra("app", view.app);
			view.context.startActivity(it);
			StatLogger.logEvent(view.pageName, view.activityId, "appItemClick", view.app.id + "|"
					+ view.app.name);
		}
	}
}
