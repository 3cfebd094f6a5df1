package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * Small string settings kept across runs (chat drafts, the saved signature path, the last user),
 * in one preferences file of the app.
 */
public class GlobalSettings {
    private static final String PREFS_NAME = "mx_global_settings";

    private static SharedPreferences prefs() {
        return ApplicationDelegate.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or defaultValue when the key was never written or was deleted. */
    public static String read(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void write(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void delete(String key) {
        prefs().edit().remove(key).apply();
    }
}
