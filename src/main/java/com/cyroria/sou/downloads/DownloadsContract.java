package com.cyroria.sou.downloads;

import android.net.Uri;

/**
 * URI of the download table served by DownloadProvider; a row URI is contentUri/&lt;_id&gt;.
 */
public class DownloadsContract {
	public static final Uri contentUri = Uri.parse("content://com.cyroria.sou.downloads/downloads");
}
