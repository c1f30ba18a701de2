package com.cyroria.sou.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Formatate date, handy static utils.
 */
public final class DateFormatter {

    // stop instantiation
    private DateFormatter() {
    }

    /**
     * Formatter cache, use cache for performance.
     */
    private static ConcurrentHashMap formatCache = new ConcurrentHashMap();

    /**
     * Format the time given in millis.
     */
    public static String formatMillis(long millis, String formatter) {
        Date date = new Date(millis);
        String result = formatCached(date, formatter);
        return result;
    }

    public static String formatDate(Date date, String formatter) {
        return formatCached(date, formatter);
    }

    /**
     * A null date gives "" rather than throwing.
     */
    private static String formatCached(Date date, String formatter) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat timeFormat = (SimpleDateFormat) formatCache.get(formatter);
        // On first use of a pattern the formatter is created and stored. Two threads racing here
        // may each build one, and the last put stays. A formatter is not thread-safe, so one
        // thread at a time uses it.
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat(formatter);
            formatCache.put(formatter, timeFormat);
        }
        synchronized (timeFormat) {
            return timeFormat.format(date);
        }
    }
}
