package com.cyroria.sou.downloads;

import android.os.Environment;

/**
 * Default values of the downloads.
 */
public class DownloadDefaults {
	/** Directory the APKs are saved in. */
	public static final String location = Environment.getExternalStorageDirectory() + "/CyroriaSou/download";
}
