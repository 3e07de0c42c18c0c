/*
 * Shows one device-only app as added in the view, running on the main thread when InstallThread
 * posts it.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.models.InstalledAppInfo;

class UpdateItemRunnable implements Runnable {
    final InstallThread thread;

    final InstalledAppInfo item;

    UpdateItemRunnable(InstallThread installThread, InstalledAppInfo item) {
        thread = installThread;
        this.item = item;
    }

    @Override
    public void run() {
        thread.presenter.view.showAppAdded(item);
    }
}
