/*
 * Thin static wrappers over the default SharedPreferences. Each getter and saver picks its
 * overload by the Java type of the value or default, and the config helpers store any object as
 * Gson JSON under one fixed key. Nothing is cached here, so every call goes to the preferences.
 */
package com.richface.watch.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * Values kept in the app's default preferences. The watch's whole config is kept there as JSON.
 */
public final class PreferencesUtil {
    private static final String CONFIG_DATA_KEY = "rolling_config_data_json";

    private PreferencesUtil() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A key saved as one type and read as another makes SharedPreferences throw
     * ClassCastException, so each key must keep one type.
     */
    public static boolean getPrefs(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static long getPrefs(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static int getPrefs(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    /**
     * Callers pass (String) null to pick this overload when there is no default; null then comes
     * back for an unset key.
     */
    public static String getPrefs(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * apply() updates memory at once and writes to disk later, so a read right after sees the new
     * value.
     */
    public static void savePrefs(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void savePrefs(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static void savePrefs(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void savePrefs(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns null when no config has been stored yet.
     */
    public static <T> T getConfigData(Context context, Class<T> configDataClass) {
        // Gson fills configDataClass from the stored JSON, so the class must match what
        // storeConfigData wrote for its fields to carry over.
        String json = getPreferences(context).getString(CONFIG_DATA_KEY, null);
        return json == null ? null : new Gson().fromJson(json, configDataClass);
    }

    public static void storeConfigData(Context context, Object configData) {
        getPreferences(context).edit().putString(CONFIG_DATA_KEY, new Gson().toJson(configData)).apply();
    }
}
