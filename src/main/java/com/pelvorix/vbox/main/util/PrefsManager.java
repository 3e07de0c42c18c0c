/*
 * Reads go straight to the SharedPreferences file through getPreferences, while writes pass
 * through the PrefStore built in the constructor. The defaults map is filled at construction and
 * again on each load call. The shared instance is rebuilt when the running application object
 * changes, which also re-reads the defaults.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydezo.sdk.utils.FireUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The app's one preference store. getInstance(), getPrefs() and getPreferences() all reach the same
 * file, so a key written through one accessor reads back through any other. Getters without a
 * default take it from DefaultValuesFactory.
 */
public class PrefsManager {

    /** Fills the map of defaults for the one-argument getters. */
    public interface DefaultsFiller {
        void applyDefaults(Map<String, Object> defaults);
    }

    private static final String PREFS_NAME = "app_prefs";
    private static PrefsManager instance;

    private final Context context;
    private final PrefStore store;
    /**
     * Maps each key to its default value and is consulted only by the one-argument getters. A
     * value of the wrong type counts as no default.
     */
    private final Map<String, Object> defaults = new HashMap<>();

    private PrefsManager(Context context) {
        this.context = context;
        store = new PrefStore(context, PREFS_NAME);
        load();
    }

    /** The store of the running application. */
    public static synchronized PrefsManager getInstance() {
        Context app = FireUtils.getCurApplication();
        // A different application object replaces the instance, but a null application keeps the
        // existing one.
        if (instance == null || app != null && instance.context != app) {
            instance = new PrefsManager(app);
        }
        return instance;
    }

    public static PrefsManager getPrefs() {
        return getInstance();
    }

    public static SharedPreferences getPreferences() {
        // Each call goes through getInstance, so a read made through an old instance still reaches
        // the current application's file.
        return getInstance().context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** (Re)reads the defaults. */
    public void load() {
        DefaultValuesFactory.createDefaults(context).applyDefaults(defaults);
    }

    public void put(String key, Object value) {
        store.put(key, value);
    }

    public void set(String key, Object value) {
        put(key, value);
    }

    public boolean getBoolean(String key, boolean def) {
        return getPreferences().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public int getInt(String key) {
        // For example, a default stored as the Long 5 for an int key fails the Integer check, and
        // the read falls back to 0.
        return getInt(key, defaults.get(key) instanceof Integer ? (Integer) defaults.get(key) : 0);
    }

    public int getIntValue(String key) {
        return getInt(key);
    }

    public int getInt(String key, int def) {
        return getPreferences().getInt(key, def);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public long getLong(String key) {
        return getLong(key, defaults.get(key) instanceof Long ? (Long) defaults.get(key) : 0L);
    }

    public long getLong(String key, long def) {
        return getPreferences().getLong(key, def);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public String getString(String key) {
        // Without a String default, a key that is absent reads as null.
        return getString(key, defaults.get(key) instanceof String ? (String) defaults.get(key) : null);
    }

    public String readString(String key) {
        return getString(key);
    }

    public String getString(String key, String def) {
        return getPreferences().getString(key, def);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public Set<String> getStringSet(String key) {
        // Returns null, not an empty set, when the key is absent.
        return getPreferences().getStringSet(key, null);
    }

    public void putStringSet(String key, Set<String> value) {
        // commit writes synchronously on the calling thread, and its success flag is ignored.
        getPreferences().edit().putStringSet(key, value).commit();
    }

    /** When the home screen was first opened; -1 until then. */
    public long getFirstLoginTime() {
        return getLong(AppPrefKeys.HOME_FIRST_LAUNCH_TIME, -1L);
    }
}
