/*
 * Stand-in for the Remember preferences library (not served): the members the app calls, kept in
 * one SharedPreferences file.
 */
package com.tumblr.remember;

import android.content.Context;
import android.content.SharedPreferences;

public class Remember {
    private static SharedPreferences preferences;

    public static void init(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // A value stored as a number is given back as text
    public static String getString(String key, String fallback) {
        Object value = preferences.getAll().get(key);
        return value == null ? fallback : String.valueOf(value);
    }

    public static int getInt(String key, int fallback) {
        return preferences.getInt(key, fallback);
    }

    public static boolean getBoolean(String key, boolean fallback) {
        return preferences.getBoolean(key, fallback);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void clear() {
        preferences.edit().clear().apply();
    }
}
