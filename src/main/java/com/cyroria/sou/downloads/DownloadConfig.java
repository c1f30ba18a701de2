package com.cyroria.sou.downloads;

/**
 * Debug switch of the download classes.
 */
public class DownloadConfig {
	/** Enables verbose logging. */
	public static boolean verbose = false;
}
