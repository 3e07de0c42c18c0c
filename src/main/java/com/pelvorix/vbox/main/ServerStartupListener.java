/*
 * Passes the server-started callback to ServerStartHelper with the application singleton, which
 * attachBaseContext sets before registering this listener, and 1.
 */
package com.pelvorix.vbox.main;

import com.pelvorix.vbox.main.util.ServerStartHelper;
import com.pelvorix.vbox.server.esservice.activity.ServerStartCallback;

public class ServerStartupListener implements ServerStartCallback {
    @Override
    public void onServerStarted() {
        ServerStartHelper.getInstance().handleServerStarted(ESApplication.getInstance(), 1);
    }
}
