/*
 * Maps pending-intent binders to their package name and request code, and prunes stale entries on
 * the main looper. The cleanup task is posted five minutes after an add finds the map empty,
 * reposts itself every five minutes, and is cancelled when a removal empties the map. Every access
 * locks the map because cleanup runs on the main thread while callers may be on other threads.
 */
package com.pelvorix.vbox.server.esservice.activity;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PendingIntentManager {
    /**
     * Five minutes, or 300000 ms.
     */
    private static final long CLEANUP_INTERVAL_MS = 5 * 60000L;
    private Map<IBinder, PendingIntentData> pendingIntents = new HashMap();
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable cleanupTask = new Runnable() {
        public void run() {
            synchronized (PendingIntentManager.this.pendingIntents) {
                Iterator iterator = PendingIntentManager.this.pendingIntents.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Drop entries whose pending intent no longer has a target package
                    if (((PendingIntentData) entry.getValue()).pendingIntent == null
                            || ((PendingIntentData) entry.getValue()).pendingIntent.getTargetPackage() == null) {
                        iterator.remove();
                    }
                }
            }

            // Reposts after every run, including a run that left the map empty.
            PendingIntentManager.this.handler.postDelayed(this, CLEANUP_INTERVAL_MS);
        }
    };

    public void addPendingIntent(IBinder pendingIntent, String packageName, int requestCode) {
        synchronized (this.pendingIntents) {
            // Size is checked before the insert, so only an add that finds the map empty posts the
            // cleanup.
            if (this.pendingIntents.size() == 0) {
                this.handler.postDelayed(this.cleanupTask, CLEANUP_INTERVAL_MS);
            }

            // The binder is the key, so adding the same binder again updates its data instead of
            // adding a second entry.
            PendingIntentData data = this.pendingIntents.get(pendingIntent);
            if (data == null) {
                data = new PendingIntentData(packageName, pendingIntent, requestCode);
                this.pendingIntents.put(pendingIntent, data);
            } else {
                data.update(packageName, requestCode);
            }
        }

    }

    public void removePendingIntent(IBinder pendingIntent) {
        synchronized (this.pendingIntents) {
            this.pendingIntents.remove(pendingIntent);
            if (this.pendingIntents.size() == 0) {
                this.handler.removeCallbacks(this.cleanupTask);
            }

        }
    }

    public PendingIntentData getPendingIntent(IBinder binder) {
        synchronized (this.pendingIntents) {
            return this.pendingIntents.get(binder);
        }
    }
}
