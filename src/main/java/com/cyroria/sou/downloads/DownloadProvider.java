/*
 * Routes each call through the matcher. For the table URI the caller's selection is used as it is.
 * For a row URI the selection is narrowed to that _id by putting "_id=?" first and the id first
 * among the arguments, so query, update and delete share one path for both forms. insert accepts
 * only the table URI. Any URI the matcher does not know throws IllegalArgumentException, because
 * where and whereArgs run for every query, update and delete.
 */
package com.cyroria.sou.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Content provider over the SQLite table of downloads, at DownloadsContract.contentUri and its row
 * URIs.
 */
public class DownloadProvider extends ContentProvider {
	private static final String TABLE = "downloads";
	private static final int DOWNLOADS = 1;
	private static final int DOWNLOAD_ID = 2;

	/**
	 * The "#" pattern matches only a numeric last segment, so a path such as downloads/abc is no
	 * match and throws.
	 */
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI("com.cyroria.sou.downloads", "downloads", DOWNLOADS);
		matcher.addURI("com.cyroria.sou.downloads", "downloads/#", DOWNLOAD_ID);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (matcher.match(uri) != DOWNLOADS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// SQLiteDatabase.insert returns -1 on failure, which becomes a null URI rather than an
		// exception.
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		return id < 0 ? null : ContentUris.withAppendedId(DownloadsContract.contentUri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** Adds "_id=?" for a row URI to the caller's selection. */
	private static String where(Uri uri, String selection) {
		switch (matcher.match(uri)) {
		case DOWNLOADS:
			return selection;
		case DOWNLOAD_ID:
			// The caller's selection is parenthesised so that an OR inside it cannot escape the id
			// test. For example, downloads/7 with "status=190 OR status=192" becomes "_id=? AND
			// (status=190 OR status=192)".
			return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/** Puts the row id of a row URI before the caller's arguments. */
	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (matcher.match(uri) != DOWNLOAD_ID) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		// The id must come first because where puts "_id=?" first. For example, downloads/7 with
		// arguments {"5"} gives {"7", "5"}.
		args[0] = uri.getLastPathSegment();
		for (int i = 0; i < n; i++) {
			args[i + 1] = selectionArgs[i];
		}
		return args;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "downloads.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Rows have no uniqueness constraint on app_id or uri.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id INTEGER, uri TEXT, "
					+ "title TEXT, notificationextras TEXT, _data TEXT, status INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
