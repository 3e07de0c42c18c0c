package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.models.InstalledAppInfo;

/**
 * Runnable that hands item to the activity's package broadcast when run, e.g. after posting.
 */
class SelectColorRunnable implements Runnable {
    final SelectColorLaunchActivity activity;
    final InstalledAppInfo item;

    SelectColorRunnable(SelectColorLaunchActivity activity,
                        InstalledAppInfo item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.sendPackageBroadcast(item);
    }
}
