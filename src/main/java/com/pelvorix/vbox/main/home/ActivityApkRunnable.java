/*
 * Defers a refresh for one installed app. When run, it passes the captured app info to the
 * activity's sendRefreshBroadcast, so the call can be posted and run later.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.models.InstalledAppInfo;

class ActivityApkRunnable implements Runnable {
    final InstalledAppInfo apkInfo;
    final StickerModuleActivity activity;

    ActivityApkRunnable(StickerModuleActivity act, InstalledAppInfo info) {
        activity = act;
        apkInfo = info;
    }

    @Override
    public void run() {
        activity.sendRefreshBroadcast(apkInfo);
    }
}
