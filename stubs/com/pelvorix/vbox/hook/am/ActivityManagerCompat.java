package com.pelvorix.vbox.hook.am;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Engine stand-in: calls on the host's activity manager that the SDK hides.
 */
public class ActivityManagerCompat {
    public static boolean finishActivity(IBinder token, int resultCode, Intent resultData) {
        try {
            return ActivityManager.getService().finishActivity(token, resultCode, resultData, 0);
        } catch (RemoteException e) {
            return false;
        }
    }
}
