/*
 * Robolectric tests of cloning a device app into the virtual space. Before each test,
 * LibAppPluginOps is started and a package with two receivers and a launcher activity is put into
 * the shadow package manager. clone installs an APK with the user-install and clone flags and
 * records each install callback's arguments in installs, which the tests read back by position.
 * The tests cover listing and uninstalling, launching and force-stopping, refusal once receivers
 * pass a limit, and installing for a second user.
 */
package com.bellevo.ui.inf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.pelvorix.vbox.client.activity.ActivityManagerClient;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.pelvorix.vbox.main.DeviceApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibAppPluginOpsTest {
    private static final String PKG = "com.example.chat";
    private static final String APK = "/data/app/com.example.chat/base.apk";
    private static final ComponentName MAIN = new ComponentName(PKG, PKG + ".Main");

    private Application app;
    private final List<List<Object>> installs = new ArrayList<>();

    @Before
    public void putAppOnDevice() {
        app = RuntimeEnvironment.getApplication();
        LibAppPluginOps.startup(app, () -> { });
        installOnDevice(PKG, APK, 2);
        DeviceApps.addLauncher(MAIN);
    }

    private void installOnDevice(String pkg, String apk, int receivers) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk;
        // The receiver count is a parameter so the limit test can give one package 999 receivers.
        info.receivers = new ActivityInfo[receivers];
        for (int i = 0; i < receivers; i++) {
            info.receivers[i] = new ActivityInfo();
            info.receivers[i].packageName = pkg;
            info.receivers[i].name = pkg + ".Receiver" + i;
        }
        // Registers the package in Robolectric's shadow package manager, where the code under test
        // looks it up.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void clone(String apk) {
        LinkedHashMap<String, Integer> apks = new LinkedHashMap<>();
        apks.put(apk, LibInstallModel.USER_INSTALL_APP | LibInstallModel.CLONE);
        LibAppPluginOps.installPackages(apks, new LibAppPluginOps.ApkRequestListener() {
            @Override
            public void onRequestInstall(String path, String packageName, boolean success, boolean flag, String message) {
                // Each row holds path, packageName, success, flag and message, in that order,
                // which the assertions index into.
                installs.add(Arrays.asList(path, packageName, success, flag, message));
            }

            @Override
            public void onRequestUninstall(String pkg) {
            }
        });
    }

    @Test
    public void installListsTheCloneAndUninstallRemovesIt() {
        clone(APK);

        // A successful clone reports success true, flag false and no message.
        assertEquals(Arrays.asList(APK, PKG, true, false, null), installs.get(0));
        EsInstalledApkInfo info = LibAppPluginOps.getInstalledAppInfo(PKG, 0);
        assertEquals(APK, info.apkPath);
        assertEquals(LibInstallModel.USER_INSTALL_APP | LibInstallModel.CLONE, info.installFlags);
        // A clone installed this way belongs to user 0 alone.
        assertArrayEquals(new int[]{0}, info.getInstalledUsers());
        assertEquals(PKG, LibAppPluginOps.getInstalledApps(0).get(0).packageName);

        LibAppPluginOps.uninstallPackage(PKG, false);
        assertNull(LibAppPluginOps.getInstalledAppInfo(PKG, 0));
        assertFalse(LibAppPluginOps.isAppInstalledAsUser(0, PKG));
    }

    @Test
    public void cloneLaunchIntentStartsItsActivityAndForceStopEndsIt() {
        // Being installed on the device is not enough: no launch intent exists until the app is
        // cloned.
        assertNull(LibAppPluginOps.getLaunchIntent(PKG, 0));
        clone(APK);

        Intent launch = LibAppPluginOps.getLaunchIntent(PKG, 0);
        // Starting the clone's launch intent returns 0 and opens the MAIN activity registered in
        // setup; the started activity is read back from the shadow application.
        assertEquals(0, LibActivityManager.startActivity(launch, 0));
        assertEquals(MAIN, shadowOf(app).getNextStartedActivity().getComponent());
        // Launching creates a process entry for the clone, and force-stopping leaves the process
        // list empty.
        assertEquals(PKG, ActivityManagerClient.getInstance().getProcessList().get(0).packageName);

        LibAppPluginOps.forceStopApp(PKG);
        assertTrue(ActivityManagerClient.getInstance().getProcessList().isEmpty());
    }

    @Test
    public void cloneWhoseReceiversPassTheLimitIsRefused() {
        // The large clone succeeds while the next, two-receiver clone is refused with a "receiver
        // sum" message. So the limit counts receivers across all clones, not per app.
        installOnDevice("com.example.big", "/data/app/big/base.apk", 999);
        clone("/data/app/big/base.apk");
        clone(APK);

        assertTrue((Boolean) installs.get(0).get(2));
        assertFalse((Boolean) installs.get(1).get(2));
        assertTrue(((String) installs.get(1).get(4)).contains("receiver sum"));
        // A refused clone is not listed as installed.
        assertNull(LibAppPluginOps.getInstalledAppInfo(PKG, 0));
    }

    @Test
    public void secondUserIsCreatedAndGetsTheClone() {
        clone(APK);
        // User 1 does not exist until createUser is called; the first extra user then gets id 1.
        assertNull(LibUserManager.getUserInfo(1));

        assertEquals(1, LibUserManager.createUser("Space 2", 2).id);
        assertTrue(LibAppPluginOps.installPackageAsUser(1, PKG));
        assertArrayEquals(new int[]{0, 1}, LibAppPluginOps.getInstalledAppInfo(PKG, 0).getInstalledUsers());

        // After removal from user 0, the lookup with user 0 still returns the info, now installed
        // for user 1 only.
        assertTrue(LibAppPluginOps.uninstallPackageAsUser(PKG, 0));
        assertArrayEquals(new int[]{1}, LibAppPluginOps.getInstalledAppInfo(PKG, 0).getInstalledUsers());
    }
}
