package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.models.InstalledAppInfo;

/**
 * Runnable that hands item to activity through access$29800 when run, e.g. after posting.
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
        SelectColorLaunchActivity.access$29800(activity, item);
    }
}
