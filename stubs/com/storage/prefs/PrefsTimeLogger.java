package com.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the outside key-value store library: the app's values, kept in its
 * SharedPreferences so that they outlive the activity and the process. init must run once per
 * process before the first get or put.
 */
public class PrefsTimeLogger {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("app_store", Context.MODE_PRIVATE);
    }

    public static boolean get(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static long get(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public static void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
