package com.pelvorix.vbox.main.request;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.vbox.main.receiver.ReceiverConstants;
import com.pelvorix.vbox.parcel.EsInstallResult;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibInstallModel;

/**
 * Carries out what a clone asks of the engine: an APK it hands over is cloned too (updating a
 * clone of the same package), a package it gives up is uninstalled. The home screen hears of each
 * change through AppChangedReceiver's actions.
 */
public class AppRequestHandler implements LibAppPluginOps.ApkRequestListener {
    private final Context context;

    public AppRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onRequestInstall(String apkPath, String packageName, boolean isUpdate, boolean x64, String installerPkg) {
        int flags = LibInstallModel.USER_INSTALL_APP | LibInstallModel.UPDATE_IF_EXIST | LibInstallModel.COMPARE_VERSION;
        EsInstallResult result = LibAppPluginOps.installPackage(apkPath, flags);
        if (result.isSuccess) {
            notifyHome(ReceiverConstants.AppChangedActions.ADD_ACTION, result.packageName);
        }
    }

    @Override
    public void onRequestUninstall(String pkg) {
        LibAppPluginOps.uninstallPackage(pkg, false);
        notifyHome(ReceiverConstants.AppChangedActions.REMOVE_ACTION, pkg);
    }

    private void notifyHome(String action, String packageName) {
        Intent intent = new Intent(action);
        intent.putExtra(ReceiverConstants.AppChangedActions.PACKAGE_NAME_KEY, packageName);
        context.sendBroadcast(intent);
    }
}
