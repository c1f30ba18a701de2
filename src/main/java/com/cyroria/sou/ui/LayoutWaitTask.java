package com.cyroria.sou.ui;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;

/**
 * Polls in the background until the description has a layout. onPostExecute then runs on the UI
 * thread and shows the expand button if the text exceeds three lines.
 */
final class LayoutWaitTask extends AsyncTask {

	private ScrollDetailView view;

	LayoutWaitTask(ScrollDetailView view) {
		this.view = view;
	}

	// 等待描述文本完成布局, ten seconds at most: a page that is never laid out must not keep the
	// thread
	@Override
	protected final Object doInBackground(Object... params) {
		for (int i = 0; i < 200 && view.descriptionView.getLayout() == null; i++)
			SystemClock.sleep(50);
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (view.descriptionView.getLineCount() <= 3) {
			// 无需展开
		} else {
			view.expandButton.setVisibility(View.VISIBLE);
		}
	}
}
