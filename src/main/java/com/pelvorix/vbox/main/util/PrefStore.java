/*
 * Wraps one SharedPreferences file, opened in private mode by name in the constructor. A single
 * Editor, created there, is reused by put, clear and remove, each of which commits at once. get
 * chooses a typed getter from the runtime class of the default passed in.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Wrap SharedPreferences
 */

public class PrefStore {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PrefStore(Context context, String filename) {
        prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * For example, get("rateCount", 0) calls getInt and returns an Integer. A null default, or one
     * of any other type, falls through to getString(key, null), which returns null when the key is
     * absent.
     */
    public Object get(String key, Object defaultValue) {
        if (defaultValue instanceof String) {
            return prefs.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        }
        return prefs.getString(key, null);
    }

    /**
     * The setter is chosen from the value's class. Any other type is saved as its toString() text,
     * so it can only come back as a String.
     */
    public void put(String key, Object val) {
        if (val instanceof String) {
            editor.putString(key, (String) val);
        } else if (val instanceof Integer) {
            editor.putInt(key, (int) val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (boolean) val);
        } else if (val instanceof Float) {
            editor.putFloat(key, (float) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (long) val);
        } else {
            editor.putString(key, val.toString());
        }
        // commit writes synchronously on the calling thread. Its boolean result is dropped, so a
        // failed write goes unreported to the caller.
        editor.commit();
    }

    public void clear() {
        // This empties the whole file, including keys that are not listed in AppPrefKeys.
        editor.clear();
        editor.commit();
    }

    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    public Boolean contains(String key) {
        return prefs.contains(key);
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }
}
