package com.cyroria.sou.downloads;

/**
 * Reads the status column of a download row (190 pending, 192 running, 2xx success, else failed).
 */
public class DownloadStatus {
	public static boolean isSuccess(int status) {
		return status >= 200 && status < 300;
	}
}
