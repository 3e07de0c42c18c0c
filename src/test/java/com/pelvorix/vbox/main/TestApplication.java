package com.pelvorix.vbox.main;

import android.content.Context;

import com.pelvorix.vbox.main.lock.AppLockPreferences;
import com.welvinor.android.SGameApp;

import org.robolectric.util.ReflectionHelpers;

import unnamed.VpnController;

/**
 * The app's Application as the tests start it. Android starts the app in a new process, where no
 * static is set yet; Robolectric starts it again for each test in the same JVM, so the setup that
 * refuses a second run in one process (AppLockPreferences) and the VPN SDK's connector, which keeps
 * the first start's context, are cleared before the app's start runs.
 */
public class TestApplication extends SGameApp {

    @Override
    public void attachBaseContext(Context base) {
        ReflectionHelpers.setStaticField(AppLockPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(VpnController.class, "instance", null);
        super.attachBaseContext(base);
    }
}
