package com.cyroria.sou.downloads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * Queues, cancels and looks up downloads in DownloadProvider; DownloadService does the transfers.
 */
public class DownloadManagerHelper {
	private static DownloadManagerHelper instance;

	private final Context context;

	private DownloadManagerHelper(Context context) {
		this.context = context;
	}

	public static synchronized DownloadManagerHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManagerHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Queues the APK of an app into DownloadDefaults.location.
	 */
	public void startDownload(String url, int appId, String packageName, String title) {
		add(url, appId, packageName, DownloadDefaults.location, title);
	}

	/**
	 * Queues url to be saved as dir/&lt;appId&gt;.apk.
	 */
	public void enqueue(String url, int appId, String dir, String title) {
		add(url, appId, null, dir, title);
	}

	/**
	 * Deletes the rows of appId and their files; a running transfer notices and stops.
	 */
	public void cancelDownload(int appId) {
		ContentResolver cr = context.getContentResolver();
		String[] args = new String[]{String.valueOf(appId)};
		Cursor cursor = cr.query(DownloadsContract.contentUri, new String[]{"_data"}, "app_id=?", args, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (cursor.getString(0) != null) {
					new File(cursor.getString(0)).delete();
				}
			}
			cursor.close();
		}
		cr.delete(DownloadsContract.contentUri, "app_id=?", args);
	}

	/**
	 * Returns the row URI of the download of appId, or null when there is none.
	 */
	public Uri getDownloadUri(int appId) {
		Uri uri = null;
		Cursor cursor = context.getContentResolver().query(DownloadsContract.contentUri, new String[]{"_id"},
				"app_id=?", new String[]{String.valueOf(appId)}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				uri = ContentUris.withAppendedId(DownloadsContract.contentUri, cursor.getLong(0));
			}
			cursor.close();
		}
		return uri;
	}

	/**
	 * Inserts a pending row, unless the same url is already pending or running for appId, and
	 * starts the service. Older rows of appId are replaced so that the app has one row. _data holds
	 * the target file until the download fails.
	 */
	private void add(String url, int appId, String packageName, String dir, String title) {
		ContentResolver cr = context.getContentResolver();
		String id = String.valueOf(appId);
		Cursor cursor = cr.query(DownloadsContract.contentUri, new String[]{"_id"},
				"app_id=? AND uri=? AND status IN (190, 192)", new String[]{id, url}, null);
		boolean active = cursor != null && cursor.moveToFirst();
		if (cursor != null) {
			cursor.close();
		}
		if (!active) {
			cr.delete(DownloadsContract.contentUri, "app_id=?", new String[]{id});
			ContentValues values = new ContentValues();
			values.put("app_id", Integer.valueOf(appId));
			values.put("uri", url);
			values.put("title", title);
			values.put("notificationextras", packageName);
			values.put("_data", new File(dir, appId + ".apk").getPath());
			values.put("status", Integer.valueOf(190));
			cr.insert(DownloadsContract.contentUri, values);
		}
		context.startService(new Intent(context, DownloadService.class));
	}
}
