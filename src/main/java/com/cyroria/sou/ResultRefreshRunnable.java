/*
 * Reloads the search result list from the results kept on the application object. It restores the
 * saved selection and then clears the results-changed flag.
 */
package com.cyroria.sou;

final class ResultRefreshRunnable implements Runnable {
	private ActivitySearchResult activity;
	private SouApplication app;
	
	ResultRefreshRunnable(ActivitySearchResult activity, SouApplication application) {
		this.activity = activity;
		app = application;
	}

	@Override
	public final void run() {
		// A positive null position inserts one null entry at that index, then it is cleared.
		if (app.getNullPosition() > 0) {
			app.getResults().add(app.getNullPosition(), null);
			app.setNullPosition(0);
		}
		// Notifications are off while clearing and refilling, so the list gets one refresh at the
		// end instead of one per change.
		activity.adapter.setNotifyOnChange(false);
		activity.adapter.clear();
	
		activity.adapter.addAll(app.getResults());
		activity.listView.setAdapter(activity.adapter);
		// Restores the position the user last tapped.
		activity.listView.setSelection(app.getSelectedPosition());
		activity.adapter.setNotifyOnChange(true);

		activity.adapter.notifyDataSetChanged();
		app.setResultsChanged(false);
	}
	
}
