/*
 * Exercises the app-cloning engine on a chat package that setUp puts on the host device, gives a
 * launcher activity and installs into the engine. The tests check three things. A clone's
 * clipboard call must reach the system clipboard service under the host's package name. A shortcut
 * with the engine's uri and user extras must start the clone's main activity. A clone crash must
 * be written to a log file, then uploaded to the local user API server and removed from the
 * folder.
 */
package com.pelvorix.vbox.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.IClipboard;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.pelvorix.vbox.client.env.EnvConstants;
import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.client.stub.ShortcutActivity;
import com.pelvorix.vbox.main.util.AppPrefKeys;
import com.pelvorix.vbox.main.util.CrashUploadService;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.server.esservice.activity.CrashLogger;
import com.pelvorix.vbox.server.esservice.activity.VirtualActivityManagerService;
import com.pelvorix.vbox.main.DeviceApps;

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
import java.time.Duration;

import openref.android.content.ClipboardManagerOreo;
import userapi.UserApiServer;

@RunWith(RobolectricTestRunner.class)
public class EngineInternalsTest {
    private static final String PKG = "com.example.chat";
    /**
     * The same path that DeviceApps.put stores as the package's sourceDir, so the engine installs
     * the APK the host's package manager lists.
     */
    private static final String APK = "/data/app/com.example.chat/base.apk";
    /**
     * The activity that addLauncher registers as the package's launcher entry; the shortcut test
     * expects it to be the one started.
     */
    private static final ComponentName MAIN = new ComponentName(PKG, PKG + ".Main");

    private Application app;

    @Before
    public void cloneAnApp() {
        app = RuntimeEnvironment.getApplication();
        LibAppPluginOps.startup(app, () -> { });
        // The package goes on the host's package manager, with its launcher entry, before it is
        // installed into the engine.
        DeviceApps.put(PKG, null);
        DeviceApps.addLauncher(MAIN);
        VirtualCore.get().installPackage(APK, 0);
    }

    @Test
    public void cloneClipboardCallReachesTheServiceAsTheHost() throws Exception {
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // The clipboard service knows the host app only.
        ClipboardManagerOreo.mService.set(clipboard, (IClipboard) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IClipboard.class}, (proxy, method, args) -> app.getPackageName().equals(args[0])));
        // Names this process the host's package plus EnvConstants.VIRTUAL_PROCESS_SUFFIX, so
        // initialize runs as it would in a clone's process.
        ShadowApplication.setProcessName(app.getPackageName() + EnvConstants.VIRTUAL_PROCESS_SUFFIX);

        LibAppPluginOps.initialize(new LibAppPluginOps.VboxInit() { });

        // The fake service answers true only when its first argument is the host's package, so
        // true here shows that PKG was replaced by the host's name on the way through the hook.
        IClipboard hooked = (IClipboard) ClipboardManagerOreo.mService.get(clipboard);
        assertTrue(hooked.hasClipboardText(PKG, null, 0, 0));
    }

    @Test
    public void oldEngineShortcutLaunchesTheClone() {
        // The shortcut carries the package's launch intent, flattened with toUri(0), and user 0
        // under the two engine extras.
        Intent shortcut = new Intent(app, ShortcutActivity.class)
                .putExtra("_ES_|_uri_", app.getPackageManager().getLaunchIntentForPackage(PKG).toUri(0))
                .putExtra("_ES_|_user_id_", 0);

        // Only create runs; the assertion expects ShortcutActivity to have started the clone's
        // activity by then.
        Robolectric.buildActivity(ShortcutActivity.class, shortcut).create();

        assertEquals(MAIN, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void cloneCrashIsLoggedAndUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One process per test: the logger of an earlier test's app goes.
        ReflectionHelpers.setStaticField(CrashLogger.class, "instance", null);
        // The crash upload goes to the app's server host, pointed here at the local user API
        // server.
        PrefsManager.getInstance().putString(AppPrefKeys.SERVER_HOST, UserApiServer.start("http://127.0.0.1:0"));
        // The app hands the engine its crash callback 2 s after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Reports a crash of PKG with the exception text that the log is checked for below.
        VirtualActivityManagerService.get().appCrashed(PKG, "java.lang.IllegalStateException: boom");

        File folder = CrashLogger.getLogFile(app, PKG);
        // The log is written asynchronously, so poll up to 50 times 100 ms; list() returns null
        // while the folder does not exist yet.
        for (int i = 0; i < 50 && (folder.list() == null || folder.list().length == 0); i++) {
            Thread.sleep(100);
        }
        // Only the first file in the folder is read.
        String log = new String(Files.readAllBytes(folder.listFiles()[0].toPath()));
        assertTrue(log.contains("crash app=" + PKG) && log.contains("boom"));
        // the callback starts the upload 10 s later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Other services may have been started too, so started intents are skipped until the
        // CrashUploadService one.
        Intent upload = shadowOf(app).getNextStartedService();
        while (!CrashUploadService.class.getName().equals(upload.getComponent().getClassName())) {
            upload = shadowOf(app).getNextStartedService();
        }
        // Robolectric only records started services, so the service is built here and given one
        // start command with startId 1.
        Robolectric.buildService(CrashUploadService.class, upload).create().startCommand(0, 1);
        // The folder emptying marks the end of the upload; poll up to five seconds.
        for (int i = 0; i < 50 && folder.list().length > 0; i++) {
            Thread.sleep(100);
        }
        // The server's record of uploads must hold a multipart file part whose name starts with
        // PKG.
        assertTrue(String.valueOf(UserApiServer.crashUploads).contains("filename=\"" + PKG));
        assertEquals(0, folder.list().length);
    }
}
