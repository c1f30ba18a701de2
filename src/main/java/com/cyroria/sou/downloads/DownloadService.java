package com.cyroria.sou.downloads;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Downloads the pending rows of DownloadProvider one at a time on a worker thread, then stops.
 */
public class DownloadService extends Service {
	private static final String TAG = "DownloadManager";

	private Thread worker;
	/** Set by each start, so that the worker looks for new rows once more before it stops. */
	private boolean rescan;
	private int lastStartId;
	private volatile boolean destroyed;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (this) {
			rescan = true;
			lastStartId = startId;
			if (worker == null) {
				worker = new Thread("DownloadService") {
					@Override
					public void run() {
						work();
					}
				};
				worker.start();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// A transfer in progress stays at 192 and is resumed by the next start.
		destroyed = true;
	}

	private void work() {
		while (!destroyed) {
			synchronized (this) {
				rescan = false;
			}
			Uri uri = nextRow();
			if (uri != null) {
				download(uri);
				continue;
			}
			synchronized (this) {
				if (!rescan) {
					// A start that came after lastStartId keeps the service running.
					worker = null;
					stopSelf(lastStartId);
					return;
				}
			}
		}
	}

	/** Returns the first pending (190) or interrupted (192) row, or null. */
	private Uri nextRow() {
		Uri uri = null;
		Cursor cursor = getContentResolver().query(DownloadsContract.contentUri, new String[]{"_id"},
				"status IN (190, 192)", null, "_id");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				uri = ContentUris.withAppendedId(DownloadsContract.contentUri, cursor.getLong(0));
			}
			cursor.close();
		}
		return uri;
	}

	private void download(Uri uri) {
		ContentResolver cr = getContentResolver();
		String url = null;
		String path = null;
		Cursor cursor = cr.query(uri, new String[]{"uri", "_data", "app_id"}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				url = cursor.getString(0);
				path = cursor.getString(1);
				if (path == null) {
					path = new File(DownloadDefaults.location, cursor.getInt(2) + ".apk").getPath();
				}
			}
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("status", Integer.valueOf(192));
		values.put("_data", path);
		if (cr.update(uri, values, null, null) == 0) {
			return;
		}
		File file = new File(path);
		int status = fetch(url, file, uri);
		if (status == 0) {
			// Cancelled or stopped: a cancelled row is gone, a stopped one stays at 192.
			if (!exists(uri)) {
				file.delete();
			}
			return;
		}
		values.put("status", Integer.valueOf(status));
		if (!DownloadStatus.isSuccess(status)) {
			values.putNull("_data");
			file.delete();
		}
		if (cr.update(uri, values, null, null) == 0) {
			file.delete();
			return;
		}
		Intent intent = new Intent("android.intent.action.DOWNLOAD_COMPLETED", uri);
		intent.setClass(this, DownloadExtraReceiver.class);
		sendBroadcast(intent);
	}

	/**
	 * Streams url into file through the device's HTTP proxy. Returns 200, the HTTP error status
	 * (400 for other replies), 500 on an IO error, or 0 when the row vanished or the service stopped.
	 */
	private int fetch(String url, File file, Uri uri) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			String host = android.net.Proxy.getDefaultHost();
			Proxy proxy = Proxy.NO_PROXY;
			if (host != null) {
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, android.net.Proxy.getDefaultPort()));
			}
			conn = (HttpURLConnection) new URL(url).openConnection(proxy);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			if (code != 200) {
				return code >= 400 && code < 600 ? code : 400;
			}
			file.getParentFile().mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long checked = System.currentTimeMillis();
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				if (destroyed) {
					return 0;
				}
				if (System.currentTimeMillis() - checked > 1000) {
					if (!exists(uri)) {
						return 0;
					}
					checked = System.currentTimeMillis();
				}
			}
			return 200;
		} catch (Exception e) {
			if (DownloadConfig.verbose) {
				Log.v(TAG, "download failed: " + url, e);
			}
			return 500;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private boolean exists(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
		boolean found = cursor != null && cursor.moveToFirst();
		if (cursor != null) {
			cursor.close();
		}
		return found;
	}
}
