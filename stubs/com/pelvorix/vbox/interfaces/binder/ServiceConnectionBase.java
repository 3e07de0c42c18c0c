package com.pelvorix.vbox.interfaces.binder;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Engine stand-in: what the stub service hands back for a bind of a clone's service, the service's
 * component with the binder it returned.
 */
public abstract class ServiceConnectionBase extends Binder implements IInterface {
    public abstract ComponentName getServiceComponent();

    public abstract IBinder getBinder();

    @Override
    public IBinder asBinder() {
        return this;
    }
}
