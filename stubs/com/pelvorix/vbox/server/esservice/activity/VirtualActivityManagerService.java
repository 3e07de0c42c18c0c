package com.pelvorix.vbox.server.esservice.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.interfaces.IVirtualActivityManager;
import com.pelvorix.vbox.parcel.ESProcessInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Engine stand-in: the engine's activity-manager service, in the app's own process. A clone's
 * activity is started through the host, which runs the package's own activity; the clones started
 * and not stopped since make the running-process list. The other calls keep
 * IVirtualActivityManager's answers.
 */
public class VirtualActivityManagerService extends IVirtualActivityManager.Stub {
    private static final VirtualActivityManagerService sService = new VirtualActivityManagerService();
    private final Set<String> running = new LinkedHashSet<>();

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

    public void stopPackage(String packageName) {
        synchronized (running) {
            running.remove(packageName);
        }
    }
}
