package com.pelvorix.vbox.client.env;

import android.os.RemoteException;

/**
 * Engine stand-in: what a failed call to an engine service turns into. The caller can't go on
 * without the engine, so the failure is thrown on.
 */
public class RemoteExceptionHandler {
    public static Object handle(RemoteException e) {
        throw new IllegalStateException("engine service call failed", e);
    }
}
