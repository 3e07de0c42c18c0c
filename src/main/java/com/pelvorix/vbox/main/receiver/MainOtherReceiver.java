package com.pelvorix.vbox.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.vbox.assistant.AssistantActionUtil;
import com.pelvorix.vbox.main.util.AppPrefKeys;
import com.pelvorix.vbox.main.util.PrefsManager;

/**
 * Runs in the main process. The super show (the floating sticker) is closed or opened inside a
 * clone, which tells this process; the sticker page's switch follows it.
 */
public class MainOtherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean open = AssistantActionUtil.AssistantActions.ACTION_FLOAT_SUPER_SHOW_OPEN.equals(intent.getAction());
        PrefsManager.getInstance().putBoolean(AppPrefKeys.FLOATING_STICKER_SWITCH, open);
    }
}
