/*
 * Application subclass whose setup runs only when the package name matches the host package. In
 * the main and background processes it initialises the VPN SDK with a user id from VpnUserIdUtil.
 * It then gives the SDK a restart intent for its notification and the notification name VPN. In
 * the main process alone it also starts the app-open ad manager.
 */
package com.welvinor.android;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.pelvorix.vbox.client.stub.StubConfig;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.home.MainActivity;
import com.pelvorix.vbox.main.vpn.VpnUserIdUtil;
import com.caltavik.auro.vsdk.AuroVSDK;
import com.cydezo.sdk.ads.AppOpenManager;

import java.io.File;

public class SGameApp extends ESApplication {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (StubConfig.HOST_PACKAGE_NAME.equals(getPackageName())) {
            if (isBgProcess() || isMainProcess()) {
                // init has to come first because it builds the instance that the next two
                // getInstance calls return; each process has its own static state, so every
                // qualifying process runs this again.
                AuroVSDK.init(this, VpnUserIdUtil.getUserId(this), "YOUR_COM_ID");
                AuroVSDK.getInstance(this).setNotificationIntent(MainActivity.buildRestartIntent(this));
                AuroVSDK.getInstance(this).setServiceNotificationName("VPN");
            }
            if (isMainProcess()) {
                // The app-open ad follows the app's starts and returns to the foreground.
                AppOpenManager.I().Init(this);
            }
        }

    }

    public String getExternelDir() {

        String ret = "";
        // Returns an empty string when storage isn't mounted, below API 19, or when no directory
        // comes back.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // SOD is from Android 4.4
            if (Build.VERSION.SDK_INT >= 19) {
                // MEDIA_MOUNTED is passed as the type, so each path is a subdirectory named by
                // that constant; entry 0 is on primary storage.
                File[] paths = getApplicationContext().getExternalFilesDirs(Environment.MEDIA_MOUNTED);
                if (paths.length > 0) {
                    File external = paths[0];
                    Log.v("xNative", "External file = " + external.getAbsolutePath());
                    ret = external.getAbsolutePath();
                }
            }
        }
        return ret;
    }
}
