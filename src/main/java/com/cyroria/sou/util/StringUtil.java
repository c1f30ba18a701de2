/*
 * Null-tolerant string helpers in which null counts as empty and blank, equals only null, contains
 * nothing and trims to an empty string; isEqual, isSame and matches all delegate to equals.
 */
package com.cyroria.sou.util;

/**
 * Null-safe string checks.
 */
public final class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isBlank(String s) {
		// Whitespace-only text such as two spaces is blank but not empty.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * True when both are null or both hold the same characters.
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isEqual(String a, String b) {
		return equals(a, b);
	}

	public static boolean isSame(String a, String b) {
		return equals(a, b);
	}

	public static boolean matches(String a, String b) {
		return equals(a, b);
	}

	public static boolean contains(String s, String part) {
		return s != null && part != null && s.contains(part);
	}

	/**
	 * Trimmed, never null.
	 */
	public static String normalize(String s) {
		return orEmpty(s).trim();
	}

	public static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
