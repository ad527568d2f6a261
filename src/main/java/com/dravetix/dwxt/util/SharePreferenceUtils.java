/*
 * Static wrapper over one private settings file; initSharePreference must run before any put, get
 * or remove, because all three use the static field it sets.
 */
package com.dravetix.dwxt.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings; get returns a value of the default's type.
 */
public class SharePreferenceUtils {
    private static SharedPreferences preferences;

    public static void initSharePreference(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Anything other than a Boolean or a Long is stored as text, so Integer 5 becomes "5"
            // and null becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * The type of the default decides which getter runs, so a long has to be read with a Long
     * default such as -1L, as the tests do.
     */
    public static Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        }
        return preferences.getString(key, (String) defaultValue);
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
