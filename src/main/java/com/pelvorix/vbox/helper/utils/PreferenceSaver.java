package com.pelvorix.vbox.helper.utils;

import android.content.SharedPreferences;

/**
 * Finishes a SharedPreferences edit: save writes at once (commit), apply writes in the background.
 */
public class PreferenceSaver {

    public static boolean save(SharedPreferences.Editor editor) {
        return editor.commit();
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
