/*
 * Holds shared string constants: the package name, three cache directories under one root on
 * external storage, and an action string built from the package name.
 */
package com.cyroria.sou;

import android.os.Environment;

public interface AppConstants {
	
	public static final String packageName = AppConstants.class.getPackage().getName();
	
	/**
	 * Resolved once, when the interface is first loaded, so the category cache paths below inherit
	 * this root.
	 */
	public static final String cacheRoot = Environment.getExternalStorageDirectory() + "/CyroriaSou/apiCache";
	public static final String categoryAppCache = cacheRoot + "/cache_category_app";
	public static final String categoryGameCache = cacheRoot + "/cache_category_game";
	public static final String categoryEbookCache = cacheRoot + "/cache_category_ebook";
	
	public static final String sysInstallAction = packageName + ".SYSINSTALL_APK";
}
