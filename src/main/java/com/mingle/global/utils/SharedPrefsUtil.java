/*
 * Subclasses supply the SharedPreferences for a context. Every typed getter and setter fetches it
 * again through getSharedPreferences and reads or edits one key. Writes use apply, so the value
 * shows in reads at once but reaches disk in the background, while clear uses commit.
 */
package com.mingle.global.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base for preference stores: typed reads and writes on the preferences a subclass names.
 */
public abstract class SharedPrefsUtil {

    protected abstract SharedPreferences getSharedPreferences(Context context);

    /**
     * The default comes back when the key is missing; a key stored under another type throws
     * ClassCastException.
     */
    protected int getInt(Context context, String key, int defaultValue) {
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    protected long getLong(Context context, String key, long defaultValue) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    protected String getString(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    protected boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    protected void putInt(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    protected void putLong(Context context, String key, long value) {
        getSharedPreferences(context).edit().putLong(key, value).apply();
    }

    /**
     * A null value removes the key.
     */
    protected void putString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    protected void putBoolean(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Removing a key that is not there changes nothing.
     */
    protected void remove(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).apply();
    }

    /**
     * Synchronous, so the store is empty when this returns.
     */
    protected void clear(Context context) {
        getSharedPreferences(context).edit().clear().commit();
    }
}
