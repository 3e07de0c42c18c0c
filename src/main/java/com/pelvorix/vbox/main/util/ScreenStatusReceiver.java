package com.pelvorix.vbox.main.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.vbox.helper.utils.EsLog;

/**
 * Logs the screen going on and off while the main screen is alive.
 */
public class ScreenStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EsLog.d("ScreenStatusReceiver", String.valueOf(intent.getAction()));
    }
}
