package com.whatsapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

/**
 * Stand-in for WhatsApp, a host program that can't be had here: a few plain screens with the views,
 * ids and types that the app's theme modules look up in it. The engine stand-in starts them for a
 * clone of com.whatsapp, in the app's own process. As in a clone, each screen's package is
 * com.whatsapp, and its ids and drawables are named in that package; they are the app's own
 * resources (layouts wa_*).
 */
public abstract class StandInActivity extends Activity {
    public static final String PACKAGE = "com.whatsapp";
    private Resources resources;

    @Override
    public String getPackageName() {
        return PACKAGE;
    }

    @Override
    public Resources getResources() {
        if (resources == null) {
            Resources own = super.getResources();
            String app = getApplicationContext().getPackageName();
            resources = new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
                @Override
                public int getIdentifier(String name, String type, String pkg) {
                    return super.getIdentifier(name, type, PACKAGE.equals(pkg) ? app : pkg);
                }
            };
        }
        return resources;
    }

    /**
     * Opens another of the stand-in's screens.
     */
    void open(Class<? extends StandInActivity> screen) {
        startActivity(new Intent(getApplicationContext(), screen));
    }
}
