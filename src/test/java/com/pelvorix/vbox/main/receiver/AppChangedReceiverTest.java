/*
 * Checks how AppChangedReceiver reacts to system package broadcasts for an app cloned into the
 * engine. Setup registers the package as a device app and installs its APK through
 * LibAppPluginOps. Each test then sends PACKAGE_REMOVED or PACKAGE_REPLACED broadcasts and drains
 * the main looper, so the receiver has run before the assertions. A plain removal must drop the
 * clone and announce it with REMOVE_ACTION. A removal marked as replacing, followed by a replace,
 * must keep the clone and reinstall it with more flags.
 */
package com.pelvorix.vbox.main.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.pelvorix.vbox.main.DeviceApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class AppChangedReceiverTest {
    private static final String PKG = "com.example.chat";
    private static final String APK = "/data/app/com.example.chat/base.apk";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every test starts with the package both on the device and
     * installed in LibAppPluginOps.
     */
    @Before
    public void cloneAnAppOfTheDevice() {
        DeviceApps.put(PKG, null);
        LinkedHashMap<String, Integer> apks = new LinkedHashMap<>();
        apks.put(APK, 0x80 | 0x20);
        LibAppPluginOps.installPackages(apks, null);
    }

    private void sendPackageBroadcast(String action, boolean replacing) {
        // The data URI uses the "package:" scheme followed by the package name. EXTRA_REPLACING
        // tells the receiver whether this broadcast is part of an update.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + PKG)).putExtra(Intent.EXTRA_REPLACING, replacing));
        // sendBroadcast only queues delivery. Idling the main looper delivers the broadcast, so
        // the receiver's effects are visible to the assertions that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cloneOfAnAppRemovedFromTheDeviceIsDropped() {
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, false);

        assertNull(LibAppPluginOps.getInstalledAppInfo(PKG, 0));
        // The receiver announces the drop with a broadcast of its own. get() throws if no
        // REMOVE_ACTION intent was sent, which fails the test.
        Intent removed = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> AppChangedReceiver.REMOVE_ACTION.equals(intent.getAction())).findFirst().get();
        assertEquals(PKG, removed.getStringExtra(AppChangedReceiver.PACKAGE_NAME_KEY));
    }

    @Test
    public void updatedAppIsKeptAndInstalledAgainWithUpdateFlags() {
        // The replacing removal comes first, as it does during an update, and the clone must
        // survive it.
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, true);
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REPLACED, true);

        assertNotNull(LibAppPluginOps.getInstalledAppInfo(PKG, 0));
        // The expected flags are the original 0x80 | 0x20 with 8 and 4 ORed in, that is 0xA0 |
        // 0x0C = 0xAC.
        assertEquals(0x80 | 0x20 | 8 | 4, LibAppPluginOps.getInstalledAppInfo(PKG, 0).installFlags);
        // The reinstall must leave exactly one installed user, not add a second.
        assertEquals(1, LibAppPluginOps.getInstalledAppInfo(PKG, 0).getInstalledUsers().length);
    }
}
