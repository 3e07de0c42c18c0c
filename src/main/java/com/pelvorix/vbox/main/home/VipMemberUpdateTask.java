/*
 * Wraps one activity.updateItem call in a Runnable, holding the activity and item until it is
 * posted and run.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.models.InstalledAppInfo;

class VipMemberUpdateTask implements Runnable {
    final VipMemberActivity activity;
    final InstalledAppInfo item;

    VipMemberUpdateTask(VipMemberActivity activity, InstalledAppInfo item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.updateItem(item);
    }
}
