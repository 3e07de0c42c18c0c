package com.pelvorix.vbox.interfaces;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Engine stand-in: the callback the app hands the engine's activity-manager service. IVirtualCallback
 * is the same callback under the engine's binder name.
 */
public interface AppCallback extends IInterface {
    void onAppCrashed(String packageName, String appName) throws RemoteException;

    void onResult(String tag, String content) throws RemoteException;
}
