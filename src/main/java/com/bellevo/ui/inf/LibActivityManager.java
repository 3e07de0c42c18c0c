/*
 * Static pass-throughs to the ActivityManagerClient singleton. One reports an activity's
 * destruction by its binder token, and the other starts an intent for a given user id. Both return
 * the client's result as is.
 */
package com.bellevo.ui.inf;

import android.content.Intent;
import android.os.IBinder;

import com.pelvorix.vbox.client.activity.ActivityManagerClient;

public class LibActivityManager {
    public static boolean onActivityDestroy(IBinder activityToken) {
        ActivityManagerClient client = ActivityManagerClient.getInstance();
        return client.onActivityDestroyed(activityToken);
    }

    public static int startActivity(Intent intent, int userId) {
        ActivityManagerClient client = ActivityManagerClient.getInstance();
        return client.startActivityAsUser(intent, userId);
    }
}
