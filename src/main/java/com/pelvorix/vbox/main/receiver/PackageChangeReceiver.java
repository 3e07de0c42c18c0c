package com.pelvorix.vbox.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.vbox.client.stub.StubConfig;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.util.AppPrefKeys;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.bellevo.ui.statistics.ReportService;

/**
 * Runs in the main process. When the engine plugin that the install prompt (AppUiUtils
 * .promptInstallEngine) sent the user to arrives on the device, the install is reported once and
 * the home screen shows its launch guide for the app the user had tapped.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null || !Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                || !StubConfig.ENGINE_PACKAGE_NAME.equals(intent.getData().getSchemeSpecificPart())) {
            return;
        }
        if (PrefsManager.getInstance().getBoolean(AppPrefKeys.APP64_ENGINE_INSTALL_CLICK, false)) {
            PrefsManager.getInstance().putBoolean(AppPrefKeys.APP64_ENGINE_INSTALL_CLICK, false);
            ReportService.reportEvent(AppConstants.APP64_ENGINE_INSTALL_SUCCESS);
        }
        context.sendBroadcast(new Intent(AppConstants.DEFAULT_APP_LAUNCH_GUIDE_SHOULD_SHOW).setPackage(context.getPackageName()));
    }
}
