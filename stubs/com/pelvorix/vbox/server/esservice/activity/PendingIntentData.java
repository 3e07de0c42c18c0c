package com.pelvorix.vbox.server.esservice.activity;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.IBinder;

/**
 * Engine stand-in: reads the binder behind a pending intent, which the engine keys its records by.
 */
public class PendingIntentData {
    public static IBinder getTargetFromSender(IntentSender sender) {
        return sender == null ? null : sender.getTarget().asBinder();
    }

    public static IBinder getTargetFromPendingIntent(PendingIntent pendingIntent) {
        return pendingIntent == null ? null : pendingIntent.getTarget().asBinder();
    }
}
