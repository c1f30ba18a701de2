package com.cyroria.sou.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts values into a JSONObject without checked exceptions.
 */
public class JsonBuilder {
	/** Puts value under key and returns the same json; a JSONException leaves it unchanged. */
	public static JSONObject put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
		}
		return json;
	}
}
