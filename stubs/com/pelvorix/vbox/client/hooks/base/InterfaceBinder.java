package com.pelvorix.vbox.client.hooks.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.ShellCallback;

import java.io.FileDescriptor;

/**
 * Engine stand-in: the binder a hooked service is found under. Code in the process that makes an
 * interface of it (asInterface asks queryLocalInterface) gets the hook's proxy; everything else
 * goes to the service's own binder.
 */
public class InterfaceBinder implements IBinder {
    private final IInterface base;
    private final IInterface proxy;

    public InterfaceBinder(IInterface base, IInterface proxy) {
        this.base = base;
        this.proxy = proxy;
    }

    public IInterface getProxy() {
        return proxy;
    }

    public IInterface getBaseInterface() {
        return base;
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return proxy;
    }

    @Override
    public String getInterfaceDescriptor() throws RemoteException {
        return base.asBinder().getInterfaceDescriptor();
    }

    @Override
    public boolean pingBinder() {
        return base.asBinder().pingBinder();
    }

    @Override
    public boolean isBinderAlive() {
        return base.asBinder().isBinderAlive();
    }

    @Override
    public void dump(FileDescriptor fd, String[] args) throws RemoteException {
        base.asBinder().dump(fd, args);
    }

    @Override
    public void dumpAsync(FileDescriptor fd, String[] args) throws RemoteException {
        base.asBinder().dumpAsync(fd, args);
    }

    @Override
    public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args, ShellCallback callback, ResultReceiver resultReceiver) throws RemoteException {
        base.asBinder().shellCommand(in, out, err, args, callback, resultReceiver);
    }

    @Override
    public boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return base.asBinder().transact(code, data, reply, flags);
    }

    @Override
    public void linkToDeath(DeathRecipient recipient, int flags) throws RemoteException {
        base.asBinder().linkToDeath(recipient, flags);
    }

    @Override
    public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return base.asBinder().unlinkToDeath(recipient, flags);
    }
}
