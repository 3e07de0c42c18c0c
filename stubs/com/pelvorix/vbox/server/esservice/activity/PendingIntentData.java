package com.pelvorix.vbox.server.esservice.activity;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.IBinder;
import android.os.Parcel;

/**
 * Engine stand-in: the engine's record of a pending intent that a clone made (its package and
 * request code), kept by the binder behind it, which getTarget* read.
 */
public class PendingIntentData {
    public String packageName;
    public int requestCode;
    public final PendingIntent pendingIntent;

    public PendingIntentData(String packageName, IBinder target, int requestCode) {
        this.packageName = packageName;
        this.requestCode = requestCode;
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeStrongBinder(target);
            parcel.setDataPosition(0);
            pendingIntent = PendingIntent.readPendingIntentOrNullFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public void update(String packageName, int requestCode) {
        this.packageName = packageName;
        this.requestCode = requestCode;
    }

    public static IBinder getTargetFromSender(IntentSender sender) {
        return sender == null ? null : sender.getTarget().asBinder();
    }

    public static IBinder getTargetFromPendingIntent(PendingIntent pendingIntent) {
        return pendingIntent == null ? null : pendingIntent.getTarget().asBinder();
    }
}
