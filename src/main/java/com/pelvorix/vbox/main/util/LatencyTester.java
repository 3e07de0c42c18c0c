/*
 * Rescales an activity's display metrics so that layouts designed for a fixed width or height fill
 * the real screen. init() captures the application's metrics, the status bar height and the
 * original density pair. It must run before adaptActivity or adaptDensity, which otherwise fail on
 * the unset metrics. The ratio of scaled density to density is kept, so the user's font scale
 * survives the rescaling.
 */
package com.pelvorix.vbox.main.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class LatencyTester {
    public static final String HEIGHT_KEY = "height";
    public static final String WIDTH_KEY = "width";
    private static float baseDensity = 0.0f;
    private static float baseScaledDensity = 0.0f;
    private static DisplayMetrics displayMetrics;
    private static int statusBarHeight;

    public static void adaptDensity(Activity activity, String str) {
        applyDensity(activity, str);
    }

    public static void init(final Application application) {
        displayMetrics = application.getResources().getDisplayMetrics();
        statusBarHeight = getStatusBarHeight(application);
        // Only the first init captures the base densities and registers the callback; a zero value
        // marks that nothing was captured yet.
        if (baseDensity == 0.0f) {
            baseDensity = displayMetrics.density;
            baseScaledDensity = displayMetrics.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration configuration) {
                    if (configuration != null && configuration.fontScale > 0.0f) {
                        // Refreshing the base here makes later adaptations follow a changed font
                        // size; activities that were already adapted keep their old values.
                        baseScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {
                }
            });
        }
    }

    public static int getStatusBarHeight(Context context) {
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            return context.getResources().getDimensionPixelSize(identifier);
        }
        return 0;
    }

    public static void adaptActivity(Activity activity) {
        ScreenAdaptHooks.onPreAdapt();
        ScreenAdaptHooks.onAdapt();
        applyDensity(activity, "width");
    }

    private static void applyDensity(Activity activity, String str) {
        float f;
        float f2;
        // Any value other than "height" falls through to width-based scaling.
        if (str.equals("height")) {
            // Height mode maps the screen minus the status bar onto 640 units, e.g. (1920 - 80) /
            // 640 = 2.875.
            f = ((float) (displayMetrics.heightPixels - statusBarHeight)) / 640.0f;
        } else {
            // Width mode maps the full width onto 480 units when a navigation bar is shown and
            // onto 440 otherwise, e.g. 1080 / 480 = 2.25.
            if (hasNavigationBar(activity)) {
                f2 = (float) displayMetrics.widthPixels;
                f = 480.0f;
            } else {
                f2 = (float) displayMetrics.widthPixels;
                f = 440.0f;
            }
            f = f2 / f;
        }
        // With base density 3.0 and base scaled density 3.45, the ratio 1.15 turns density 2.25
        // into a scaled density of 2.5875.
        f2 = (baseScaledDensity / baseDensity) * f;
        // The local variable shadows the static field: sizes are read from the application's
        // metrics but written into the activity's own.
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        displayMetrics.density = f;
        displayMetrics.scaledDensity = f2;
        // 160 dpi corresponds to density 1.0, so density 2.25 gives 360.
        displayMetrics.densityDpi = (int) (160.0f * f);
    }

    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean z = false;
        // The framework flag is the answer whenever the system property gives no verdict or cannot
        // be read.
        if (identifier > 0) {
            z = resources.getBoolean(identifier);
        }
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            String str = (String) cls.getMethod("get", new Class[]{String.class}).invoke(cls, new Object[]{"qemu.hw.mainkeys"});
            // "1" means hardware keys (no navigation bar), "0" forces a navigation bar
            if ("1".equals(str)) {
                return false;
            }
            if ("0".equals(str)) {
                return true;
            }
            return z;
        } catch (Exception unused) {
            return z;
        }
    }
}
