package com.pelvorix.vbox.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.IClipboard;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.pelvorix.vbox.client.activity.ActivityManagerClient;
import com.pelvorix.vbox.client.env.EnvConstants;
import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.client.stub.ShortcutActivity;
import com.pelvorix.vbox.interfaces.IVirtualCallback;
import com.pelvorix.vbox.server.esservice.activity.CrashLogger;
import com.pelvorix.vbox.server.esservice.activity.VirtualActivityManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import openref.android.content.ClipboardManagerOreo;

@RunWith(RobolectricTestRunner.class)
public class EngineInternalsTest {
    private static final String PKG = "com.example.chat";
    private static final String APK = "/data/app/com.example.chat/base.apk";
    private static final ComponentName MAIN = new ComponentName(PKG, PKG + ".Main");

    private Application app;

    @Before
    public void cloneAnApp() {
        app = RuntimeEnvironment.getApplication();
        LibAppPluginOps.startup(app, () -> { });
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.sourceDir = APK;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(MAIN);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(MAIN, launcher);
        VirtualCore.get().installPackage(APK, 0);
    }

    @Test
    public void cloneClipboardCallReachesTheServiceAsTheHost() throws Exception {
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // The clipboard service knows the host app only.
        ClipboardManagerOreo.mService.set(clipboard, (IClipboard) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IClipboard.class}, (proxy, method, args) -> app.getPackageName().equals(args[0])));
        ShadowApplication.setProcessName(app.getPackageName() + EnvConstants.VIRTUAL_PROCESS_SUFFIX);

        LibAppPluginOps.initialize(new LibAppPluginOps.VboxInit() { });

        IClipboard hooked = (IClipboard) ClipboardManagerOreo.mService.get(clipboard);
        assertTrue(hooked.hasClipboardText(PKG, null, 0, 0));
    }

    @Test
    public void oldEngineShortcutLaunchesTheClone() {
        Intent shortcut = new Intent(app, ShortcutActivity.class)
                .putExtra("_ES_|_uri_", app.getPackageManager().getLaunchIntentForPackage(PKG).toUri(0))
                .putExtra("_ES_|_user_id_", 0);

        Robolectric.buildActivity(ShortcutActivity.class, shortcut).create();

        assertEquals(MAIN, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void cloneCrashIsLoggedAndReported() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One process per test: the logger of an earlier test's app goes.
        ReflectionHelpers.setStaticField(CrashLogger.class, "instance", null);
        List<String> crashed = new ArrayList<>();
        ActivityManagerClient.getInstance().setCallback(new IVirtualCallback.Stub() {
            @Override
            public void onAppCrashed(String packageName, String appName) {
                crashed.add(packageName);
            }
        });

        VirtualActivityManagerService.get().appCrashed(PKG, "java.lang.IllegalStateException: boom");

        File folder = CrashLogger.getLogFile(app, PKG);
        for (int i = 0; i < 50 && (folder.list() == null || folder.list().length == 0); i++) {
            Thread.sleep(100);
        }
        String log = new String(Files.readAllBytes(folder.listFiles()[0].toPath()));
        assertTrue(log.contains("crash app=" + PKG) && log.contains("boom"));
        assertEquals(PKG, crashed.get(0));
    }
}
