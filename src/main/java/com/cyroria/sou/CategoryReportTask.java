package com.cyroria.sou;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the day's category list reply of a top category (30, 40 or 60) in its cache file, which
 * the list reads instead of asking again on the same day.
 */
final class CategoryReportTask extends AsyncTask {
	private String cacheFile;

	CategoryReportTask(ActivityCategoryList activity) {
		switch (activity.categoryId) {
		case 30:
			cacheFile = AppConstants.categoryAppCache;
			break;
		case 40:
			cacheFile = AppConstants.categoryGameCache;
			break;
		case 60:
			cacheFile = AppConstants.categoryEbookCache;
			break;
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		if (cacheFile != null && params[0] != null) {
			try {
				FileOutputStream out = new FileOutputStream(cacheFile);
				out.write(((String) params[0]).getBytes());
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
