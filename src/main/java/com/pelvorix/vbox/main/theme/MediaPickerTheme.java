/*
 * Applies only the base ActivityTheme styling to this screen; tag just holds a label string.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;

import com.pelvorix.vbox.assistant.AppHook;

public class MediaPickerTheme extends ActivityTheme {
    private String tag = "WAMediaPicker";

    public MediaPickerTheme(AppHook appHook, Activity activity) {
        super(appHook, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
    }
}
