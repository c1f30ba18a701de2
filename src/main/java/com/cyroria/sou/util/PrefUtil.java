/*
 * Reads and writes single values in the context's default SharedPreferences. Each write goes
 * through commit, which saves synchronously before returning, and its boolean result is ignored.
 */
package com.cyroria.sou.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * PreferenceManger and Preference utils.
 */
public final class PrefUtil {

    public static int getInt(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0.
        return pref.getInt(key, 0);
    }

    public static void putInt(final Context context, final String key, final int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // defValue is returned when the key is absent.
        return pref.getBoolean(key, defValue);
    }

    public static void putBoolean(final Context context, final String key, final boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean(key, value).commit();
    }

    public static void remove(Context context, final String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // After removal, getInt reads 0 and getBoolean returns the caller's default.
        pref.edit().remove(key).commit();
    }
}
