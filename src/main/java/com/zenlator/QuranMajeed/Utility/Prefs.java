/*
 * Typed wrappers over the default SharedPreferences of the application context, which is reached
 * through QuranMajeed, so every call needs that activity to have been created. Each set uses
 * apply, which updates the in-memory values at once and writes to disk in the background. A key
 * must always be read with the same type it was written with.
 */
package com.zenlator.QuranMajeed.Utility;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenlator.QuranMajeed.QuranMajeed;

/**
 * The app's settings, kept in its default SharedPreferences. put is the same as set.
 */
public class Prefs {

    /**
     * Looked up on every call; the framework keeps the instance cached by file name.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(QuranMajeed.getAppContext());
    }

    /**
     * Reading a key that was stored with a different type throws ClassCastException.
     */
    public static int get(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static float get(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    public static String get(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void set(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void set(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static void set(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void set(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * There is no boolean form of put; booleans go through set.
     */
    public static void put(String key, int value) {
        set(key, value);
    }

    public static void put(String key, float value) {
        set(key, value);
    }

    public static void put(String key, String value) {
        set(key, value);
    }
}
