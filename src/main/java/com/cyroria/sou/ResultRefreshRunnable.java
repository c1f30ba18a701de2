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
		// A positive null position inserts one null entry at that index, then it is cleared.
		if (app.getNullPosition() > 0) {
			app.getResults().add(app.getNullPosition(), null);
			app.setNullPosition(0);
		}
		// Notifications stay off during clear and refill, so the list sees one change at the end.
		result.adapter.setNotifyOnChange(false);
		result.adapter.clear();
	
		result.adapter.addAll(app.getResults());
		result.listView.setAdapter(result.adapter);
		result.listView.setSelection(app.getSelectedPosition());
		result.adapter.setNotifyOnChange(true);

		result.adapter.notifyDataSetChanged();
		app.setResultsChanged(false);
	}
	
}
