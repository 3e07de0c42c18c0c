package com.pelvorix.vbox.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Engine stand-in: the binder form of AppCallback. Stub leaves both calls empty, so a subclass
 * overrides the ones it handles.
 */
public interface IVirtualCallback extends AppCallback {

    abstract class Stub extends Binder implements IVirtualCallback {
        @Override
        public void onAppCrashed(String packageName, String appName) throws RemoteException {
        }

        @Override
        public void onResult(String tag, String content) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
