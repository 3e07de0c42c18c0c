package com.pelvorix.vbox.helper.utils;

import android.content.Intent;

import com.pelvorix.vbox.client.install.VirtualCore;

/**
 * Engine stand-in: turns a broadcast meant for a clone into one the host delivers. Clones' receivers
 * would be registered in the host's processes, so the broadcast stays inside the host app, with
 * the clone's user.
 */
public class ComponentUtils {
    public static final String EXTRA_USER_ID = "_VB_|_user_id_";

    public static Intent redirectBroadcastIntent(Intent intent, int userId) {
        if (intent == null) {
            return null;
        }
        Intent redirected = new Intent(intent);
        redirected.setComponent(null);
        redirected.setPackage(VirtualCore.get().getHostPackage());
        redirected.putExtra(EXTRA_USER_ID, userId);
        return redirected;
    }
}
