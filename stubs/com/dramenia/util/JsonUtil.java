package com.dramenia.util;

import org.json.JSONObject;

/**
 * Stand-in for the feedback service's JSON helper.
 */
public final class JsonUtil {
	/** The key's string, or null when it is absent. */
	public static String getString(JSONObject json, String key) {
		return json.has(key) ? json.optString(key) : null;
	}
}
