package com.pelvorix.vbox.main;

import android.content.Context;

import com.pelvorix.vbox.main.billing.BillingManager;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.home.control.RequestControlManager;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.lock.AppLockPreferences;
import com.pelvorix.vbox.main.util.HttpClient;
import com.pelvorix.vbox.main.util.PrefStore;
import com.welvinor.android.SGameApp;

import org.robolectric.util.ReflectionHelpers;

import unnamed.VpnController;

/**
 * The app's Application as the tests start it. Android starts the app in a new process, where no
 * static is set yet; Robolectric starts it again for each test in the same JVM, so the setup that
 * refuses a second run in one process (AppLockPreferences) and the singletons that keep the first
 * start's context, screens or install id (the VPN SDK's connector, the user-request and VIP
 * managers, the billing connection, the HTTP client) are cleared before the app's start runs, and
 * the CMS readers' store (CmsVpnConfig), which would keep the first start's preferences, is opened
 * anew.
 */
public class TestApplication extends SGameApp {

    @Override
    public void attachBaseContext(Context base) {
        ReflectionHelpers.setStaticField(AppLockPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(VpnController.class, "instance", null);
        ReflectionHelpers.setStaticField(RequestControlManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VipMemberManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BillingManager.class, "instance", null);
        ReflectionHelpers.setStaticField(HttpClient.class, "instance", null);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(CmsVpnConfig.class, "prefs", new PrefStore(this, "vpn_magic_private"));
        super.onCreate();
    }
}
