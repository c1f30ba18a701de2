/*
 * query serves two kinds of request. A URI whose first path segment is the suggest path runs fixed
 * SQL that ignores the caller's projection, selection and sort order. Any other URI goes straight
 * to the table with the caller's arguments. insert and delete always act on the whole table
 * whatever the URI, and update changes nothing and returns 0.
 */
package com.cyroria.sou.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Content provider over the SQLite table history(_id, keyword, timestamp) of searched keywords.
 * The search dialog's suggestion query (search_suggest_query/typed) gets the distinct stored
 * keywords that start with what is typed, newest first.
 */
public class SearchHistoryProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.cyroria.sou.searchhistory/history");

	private static final String TABLE = "history";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (SearchManager.SUGGEST_URI_PATH_QUERY.equals(uri.getPathSegments().get(0))) {
			// With nothing after the suggest segment, typed is empty, and the prefix test then
			// accepts every keyword.
			String typed = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : "";
			// MAX(_id) supplies the _id column that suggestion cursors need, and grouping merges
			// repeat searches of a keyword. For example, with "wea" typed, stored rows wea at time
			// 5, weather at 7 and wea at 9 return wea, then weather.
			return helper.getReadableDatabase().rawQuery("SELECT MAX(_id) AS _id, keyword AS "
					+ SearchManager.SUGGEST_COLUMN_TEXT_1 + ", keyword AS " + SearchManager.SUGGEST_COLUMN_QUERY
					+ " FROM " + TABLE + " WHERE substr(keyword, 1, length(?1)) = ?1"
					+ " GROUP BY keyword ORDER BY MAX(timestamp) DESC", new String[] { typed });
		}
		return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which becomes a null URI.
		return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "searchhistory.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Keywords are not unique, so each search adds a row, and only the suggestion query
			// collapses duplicates.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT, timestamp INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
