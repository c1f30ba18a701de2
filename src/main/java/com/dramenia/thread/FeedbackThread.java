/*
 * Holds one feedback conversation as an ordered list of FeedbackEntry objects, with its first and
 * last entries and a sequence number picked out. It is built either from a JSON array of entries
 * or from a single JSON object for a message whose state is sending or failed. compareTo orders
 * threads by the date of their last entry, newest first.
 */
package com.dramenia.thread;

import android.util.Log;

import com.dramenia.util.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackThread implements Comparable {
    private String tag = FeedbackThread.class.getSimpleName();
    public FeedbackEntry firstEntry;
    public FeedbackEntry lastEntry;
    public List entries;
    public FeedbackStatus status;
    public String sequenceNum;

    /**
     * Status is Other. An element that fails to parse is skipped with a stack trace, so list
     * positions can differ from array positions. If nothing parses, firstEntry, lastEntry and
     * sequenceNum stay null.
     */
    public FeedbackThread(JSONArray jsonarray) {
        entries = new ArrayList();
        status = FeedbackStatus.Other;
        for (int i = 0; i < jsonarray.length(); i++)
            try {
                FeedbackEntry feedbackentry = new FeedbackEntry(jsonarray.getJSONObject(i));
                entries.add(feedbackentry);
            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
            }

        if (!entries.isEmpty()) {
            firstEntry = getEntry(0);
            // With a single entry, firstEntry and lastEntry are the same object.
            lastEntry = getEntry(-1 + entries.size());
            sequenceNum = firstEntry.id;
        }
    }

    /**
     * The state "sending" or "fail" is matched ignoring case. Any other value is only logged,
     * which leaves status null.
     */
    public FeedbackThread(JSONObject jsonobject) {
        entries = new ArrayList();
        String s = JsonUtil.getString(jsonobject, "state");
        if ("sending".equalsIgnoreCase(s))
            status = FeedbackStatus.PureSending;
        else
            if ("fail".equalsIgnoreCase(s))
                status = FeedbackStatus.PureFail;
            else
                Log.e(tag, "Code should not get here");
        firstEntry = new FeedbackEntry(jsonobject);
        lastEntry = firstEntry;
        entries.add(firstEntry);
        sequenceNum = JsonUtil.getString(jsonobject, "sequence_num");
    }

    /**
     * An out-of-range index returns null instead of throwing: with three entries, both 3 and -1
     * give null.
     */
    public final FeedbackEntry getEntry(int i) {
        FeedbackEntry feedbackentry;
        if (i < 0 || i > -1 + entries.size())
            feedbackentry = null;
        else
            feedbackentry = (FeedbackEntry)entries.get(i);
        return feedbackentry;
    }

    /**
     * A later last-entry date sorts first: a thread last dated the 5th against one dated the 3rd
     * gives -1.
     */
    @Override
    public int compareTo(Object obj) {
        FeedbackThread feedbackthread = (FeedbackThread)obj;
        int i;
        Date date = lastEntry == null ? null : lastEntry.date;
        Date date1 = feedbackthread.lastEntry == null ? null : feedbackthread.lastEntry.date;
        // A missing entry or date on either side counts as equal, so such threads keep no defined
        // order.
        if (date1 == null || date == null || date.equals(date1))
            i = 0;
        else
        if (date.after(date1))
            i = -1;
        else
            i = 1;
        return i;
    }
}
