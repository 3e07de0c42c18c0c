package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.os.Build;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.ViewUtils;

/**
 * Only sets the status bar to the dark background; everything else is left to the base theme.
 */
public class StatusBarTheme extends ActivityTheme {

    public StatusBarTheme(AppHook hook, Activity activity) {
        super(hook, activity);
    }

    private void applyStatusBarColor(Activity activity) {

        // setStatusBarColor needs API 21, so below that this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ViewUtils.DARK_BACKGROUND);
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyStatusBarColor(this.activity);
    }
}
