package com.pelvorix.vbox.client.activity;

import android.os.IBinder;

import com.pelvorix.vbox.server.esservice.activity.VirtualActivityManagerService;

/**
 * Engine stand-in: looks up the engine's services by name. The stand-in's engine runs in the app's
 * own process and has one service, "activity".
 */
public class SystemServiceFetcher {
    public static IBinder getService(String name) {
        return "activity".equals(name) ? VirtualActivityManagerService.get() : null;
    }
}
