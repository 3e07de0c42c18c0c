package com.pelvorix.vbox.parcel;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.pelvorix.vbox.client.install.VirtualCore;

import java.io.Serializable;
import java.util.TreeSet;

/**
 * Engine stand-in: the engine's record of one cloned app, as VirtualCore stores it in the app's
 * files and hands out copies of it.
 */
public class EsInstalledApkInfo implements Serializable {
    public String packageName;
    public String apkPath;
    public int installFlags;
    /** The stand-in copies no APK: every clone runs from the APK it was installed from. */
    public boolean dependSystem = true;
    /** Receivers the package declares; they count against VirtualCore.RECEIVER_LIMIT. */
    public int receiverCount;
    public final TreeSet<Integer> users = new TreeSet<>();
    public final TreeSet<Integer> launchedUsers = new TreeSet<>();

    /**
     * In ascending order.
     */
    public int[] getInstalledUsers() {
        int[] ids = new int[users.size()];
        int i = 0;
        for (int id : users) {
            ids[i++] = id;
        }
        return ids;
    }

    public boolean isLaunched(int userId) {
        return launchedUsers.contains(userId);
    }

    /**
     * Read from the APK through the host's package manager; null for a user the app is not
     * installed for.
     */
    public ApplicationInfo getApplicationInfo(int userId) {
        PackageInfo info = users.contains(userId) ? VirtualCore.get().parseApk(apkPath, 0) : null;
        return info == null ? null : info.applicationInfo;
    }
}
