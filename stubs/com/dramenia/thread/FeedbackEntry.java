package com.dramenia.thread;

import com.dramenia.util.JsonUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 * Stand-in for one entry of a feedback thread: its sequence number and its date in millis.
 */
public class FeedbackEntry {
	public String id;
	public Date date;

	public FeedbackEntry(JSONObject json) {
		id = JsonUtil.getString(json, "sequence_num");
		if (json.has("datetime")) {
			date = new Date(json.optLong("datetime"));
		}
	}
}
