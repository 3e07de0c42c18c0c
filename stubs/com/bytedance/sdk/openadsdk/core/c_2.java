package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Pangle SDK stand-in: the SDK's key-value store, in the app's preferences file "pangle_store".
 */
public class c_2 {
    private final SharedPreferences preferences;

    private c_2(Context context) {
        preferences = context.getSharedPreferences("pangle_store", Context.MODE_PRIVATE);
    }

    public static c_2 a(Context context) {
        return new c_2(context);
    }

    public String b(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void a(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
