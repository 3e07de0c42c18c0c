package com.pelvorix.vbox.server.esservice.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.interfaces.AppCallback;
import com.pelvorix.vbox.interfaces.IVirtualActivityManager;
import com.pelvorix.vbox.parcel.ESProcessInfo;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Engine stand-in: the engine's activity-manager service, in the app's own process. A clone's
 * activity is started through the host, which runs the package's own activity; the clones started
 * and not stopped since make the running-process list. A clone's crash, as the engine learns of it
 * from the clone's process (appCrashed), is written down by CrashLogger and told to the app's
 * callback. The other calls keep IVirtualActivityManager's answers.
 */
public class VirtualActivityManagerService extends IVirtualActivityManager.Stub {
    private static final VirtualActivityManagerService sService = new VirtualActivityManagerService();
    private final Set<String> running = new LinkedHashSet<>();
    private volatile AppCallback callback;

    public static VirtualActivityManagerService get() {
        return sService;
    }

    /**
     * Returns 0 once started, -1 when the host has no such activity.
     */
    @Override
    public int startActivity(Intent intent, ActivityInfo info, IBinder resultTo, Bundle options, String resultWho, int requestCode, int userId) {
        Intent start = new Intent(intent).setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            VirtualCore.get().getContext().startActivity(start, options);
        } catch (ActivityNotFoundException e) {
            return -1;
        }
        synchronized (running) {
            running.add(info.packageName);
        }
        return 0;
    }

    /**
     * No clone's code runs in the app's processes, so a clone uses no memory here.
     */
    @Override
    public List<ESProcessInfo> getProcessList() {
        List<ESProcessInfo> processes = new ArrayList<>();
        synchronized (running) {
            for (String packageName : running) {
                processes.add(new ESProcessInfo(packageName, 0));
            }
        }
        return processes;
    }

    @Override
    public boolean isPackageRunning(String packageName, int userId) {
        synchronized (running) {
            return running.contains(packageName);
        }
    }

    /**
     * Stops every running clone that is not in the list.
     */
    @Override
    public void setAllowedPackages(List<String> packages) {
        synchronized (running) {
            running.retainAll(packages);
        }
    }

    @Override
    public void setCallback(AppCallback callback) {
        this.callback = callback;
    }

    /**
     * The clone's process has died of the crash whose stack trace is given: its log goes to the
     * clone's folder of CrashLogger, the clone stops running, and the callback hears of it.
     */
    public void appCrashed(String packageName, String stackTrace) throws RemoteException {
        Context context = VirtualCore.get().getContext();
        EsInstalledApkInfo app = VirtualCore.get().getInstalledAppInfo(packageName, 0);
        ApplicationInfo info = app == null ? null : app.getApplicationInfo(0);
        CrashLogger logger = CrashLogger.getInstance(context);
        logger.setProcessService(ProcessManagerService.get());
        logger.recordCrash(0, packageName, info == null ? "" : info.sourceDir, stackTrace, 0, false);
        stopPackage(packageName);
        AppCallback listener = callback;
        if (listener != null) {
            listener.onAppCrashed(packageName, info == null ? packageName : String.valueOf(context.getPackageManager().getApplicationLabel(info)));
        }
    }

    public void stopPackage(String packageName) {
        synchronized (running) {
            running.remove(packageName);
        }
    }
}
