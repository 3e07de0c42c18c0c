/*
 * Application base class that stores itself in the static gApp inside attachBaseContext, after
 * BaseContextHook.install has run on the base context and the superclass has attached it.
 * getLibApp returns that field. If it is still null, for instance when called before
 * attachBaseContext, it logs an error and prints a stack trace.
 */
package com.bellevo.ui.inf;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.pelvorix.vbox.helper.utils.EsLog;

import early.base.context.BaseContextHook;

public class LibApplication extends MultiDexApplication {

    public static final String ACTION_2_OUT_HEAD = "ACTION_2_OUT_HEAD";
    public static Application gApp;

    public static Application getLibApp() {
        if (gApp == null) {
            EsLog.e("LibApplication", "LibApplication instance null");
            new Throwable("LibApplication instance null").printStackTrace();
        }
        return gApp;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before the base context is attached to this application
        BaseContextHook.install(base);
        super.attachBaseContext(base);
        // Assigned only after super.attachBaseContext, so gApp stays null until the base context
        // is attached.
        gApp = this;
    }
}
