/*
 * Holds one static SharedPreferences file for the process. Until init runs, getString returns the
 * default and putString drops the value.
 */
package com.veldavan.face.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own shared preferences.
 */
public class LocalPreferencesUtil {
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        if (sPreferences == null) {
            // Uses the application context so the static field holds no activity, and later init
            // calls keep the first instance.
            sPreferences = context.getApplicationContext().getSharedPreferences("dtf_preferences", Context.MODE_PRIVATE);
        }
    }

    public static String getString(String key, String defValue) {
        return sPreferences == null ? defValue : sPreferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        if (sPreferences != null) {
            sPreferences.edit().putString(key, value).apply();
        }
    }
}
