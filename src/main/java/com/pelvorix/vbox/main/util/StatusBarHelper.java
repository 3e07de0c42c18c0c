/*
 * All three public methods do the same thing: they make the status bar transparent over the
 * window's background drawable, with dark icons on request.
 */
package com.pelvorix.vbox.main.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets the window background (the given drawable) show through a transparent status bar.
 */
public class StatusBarHelper {

    public static void setStatusBar(Activity activity, boolean darkIcons, int drawableRes) {
        Window window = activity.getWindow();
        // Without this flag, the status bar color set on the next line would not take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setBackgroundDrawableResource(drawableRes);
        if (darkIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Replaces every system UI flag with the light one. Passing false leaves the flags as
            // they were, so it does not undo an earlier call.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void applyStatusBar(Activity activity, boolean darkIcons, int drawableRes) {
        setStatusBar(activity, darkIcons, drawableRes);
    }

    public static void setup(Activity activity, boolean darkIcons, int drawableRes) {
        setStatusBar(activity, darkIcons, drawableRes);
    }
}
