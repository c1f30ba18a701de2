package com.cyroria.sou;

final class ResultRefreshRunnable implements Runnable {
	private ActivitySearchResult result;
	private SouApplication app;
	
	ResultRefreshRunnable(ActivitySearchResult activity, SouApplication application) {
		result = activity;
		app = application;
	}

	@Override
	public final void run() {
		// A positive limit inserts one null entry at that index, then the limit is cleared.
		if (app.getLimit() > 0) {
			app.getResults().add(app.getLimit(), null);
			app.setLimit(0);
		}
		// Notifications stay off during clear and refill, so the list sees one change at the end.
		result.adapter.setNotifyOnChange(false);
		result.adapter.clear();
	
		result.adapter.addAll(app.getResults());
		result.listView.setAdapter(result.adapter);
		result.listView.setSelection(app.getPageCount());
		result.adapter.setNotifyOnChange(true);

		result.adapter.notifyDataSetChanged();
		app.setEnabled(false);
	}
	
}
