package com.pelvorix.vbox.main.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.cms.GuideNotifyManager;

/**
 * Logs the screen going on and off while the main screen is alive; when it goes on, the guide
 * notification may post, as its own rules decide.
 */
public class ScreenStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EsLog.d("ScreenStatusReceiver", String.valueOf(intent.getAction()));
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            GuideNotifyManager.maybeShowNotify(context);
        }
    }
}
