/*
 * Every public method formats its line through record, so all lines share the same six fields,
 * with empty strings in the fields a kind does not use. Several methods write the same kind:
 * log(String...) and logClick write click, logEvent and onEvent write event, and logPageStart,
 * onPageStart and onPageResume write pageStart. The buffer is one LinkedList guarded by its own
 * monitor. record fills it from any thread, and drain empties it whole for LogService.
 */
package com.cyroria.sou.log;

import java.util.LinkedList;

/**
 * Static usage logger: each call buffers one line "millis|kind|page|from|event|detail" for
 * LogService to upload.
 */
public class StatLogger {
	/**
	 * When the 501st line arrives, the oldest line is removed, so lines past this limit that are
	 * not drained in time are lost.
	 */
	private static final int MAX_LINES = 500;

	private static final LinkedList<String> lines = new LinkedList<String>();

	public static void log(String page, String from, String event, String detail) { record("click", page, from, event, detail); }

	/** Logs the first and last visible positions of a scrolled list. */
	public static void log(String page, String from, int first, int last) { record("scroll", page, from, String.valueOf(first), String.valueOf(last)); }

	public static void logEvent(String page, String from, String event, String detail) { record("event", page, from, event, detail); }

	public static void logClick(String page, String from, String event, String detail) { record("click", page, from, event, detail); }

	public static void onEvent(String page, String from, String event, String detail) { record("event", page, from, event, detail); }

	/**
	 * Only the event field is set here, so the line reads millis|event|||name|.
	 */
	public static void logEvent(String event) { record("event", "", "", event, ""); }

	public static void logPageStart(String page, String from) { record("pageStart", page, from, "", ""); }

	public static void onPageStart(String page, String from) { record("pageStart", page, from, "", ""); }

	public static void onPageResume(String page, String from) { record("pageStart", page, from, "", ""); }

	public static void logPageEnd(String page, String from) { record("pageEnd", page, from, "", ""); }

	public static void onPageEnd(String page, String from) { record("pageEnd", page, from, "", ""); }

	public static void onPagePause(String page, String from) { record("pageEnd", page, from, "", ""); }

	public static void logLaunch(String page) { record("launch", page, "", "", ""); }

	public static void logExit(String page) { record("exit", page, "", "", ""); }

	public static void logClose(String page) { record("close", page, "", "", ""); }

	/**
	 * The query goes into the event field and wordType into the detail field, with page left
	 * empty.
	 */
	public static void logSearch(String query, String wordType, String from) { record("search", "", from, query, wordType); }

	/** Appends a line, dropping the oldest one past MAX_LINES. */
	private static void record(String kind, String page, String from, String event, String detail) {
		// The timestamp is taken before the lock is held, so concurrent callers can buffer lines
		// slightly out of timestamp order.
		String line = System.currentTimeMillis() + "|" + kind + "|" + page + "|" + from + "|" + event + "|" + detail;
		synchronized (lines) {
			lines.add(line);
			if (lines.size() > MAX_LINES) {
				lines.removeFirst();
			}
		}
	}

	/** Removes the buffered lines and returns them joined with '\n', or null when there are none. */
	static String drain() {
		StringBuilder sb = new StringBuilder();
		synchronized (lines) {
			// Reading and clearing happen under one lock, so a line recorded during the drain is
			// never cleared without being returned.
			for (String line : lines) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(line);
			}
			lines.clear();
		}
		// A null result tells LogService to skip the post for that tick.
		return sb.length() == 0 ? null : sb.toString();
	}
}
