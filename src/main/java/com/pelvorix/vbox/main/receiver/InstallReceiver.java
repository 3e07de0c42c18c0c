/*
 * Logs incoming broadcasts through EsLog at error level: the action always, and the referrer extra
 * when it is present and non-empty. Any action is logged the same way; nothing is stored or
 * forwarded.
 */
package com.pelvorix.vbox.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;

public class InstallReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallReceiver";
    private static final boolean DEBUG = false;
    private static final String INSTALL_REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER";
    private static final String REFERRER_KEY = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        EsLog.e(TAG, "installrefrrer action is == " + intent.getAction());
        String referrer = intent.getStringExtra(REFERRER_KEY);
        if (!TextUtils.isEmpty(referrer)) {
            EsLog.e(TAG, "refrrer is == " + referrer);
        }
    }
}
