package com.pelvorix.vbox.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.server.esservice.activity.CrashLogger;
import com.pelvorix.vbox.server.esservice.activity.VirtualActivityManagerService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashUploadServiceTest {
    private static final String PKG = "com.example.chat";

    @Test
    public void cloneCrashIsUploadedToTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> uploads = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/crash/crash/upLoad.do", exchange -> {
            uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        try {
            PrefsManager.getInstance().putString(AppPrefKeys.SERVER_HOST, "http://127.0.0.1:" + server.getAddress().getPort());
            PackageInfo clone = new PackageInfo();
            clone.packageName = PKG;
            clone.applicationInfo = new ApplicationInfo();
            clone.applicationInfo.packageName = PKG;
            clone.applicationInfo.sourceDir = "/data/app/" + PKG + "/base.apk";
            shadowOf(app.getPackageManager()).installPackage(clone);
            VirtualCore.get().installPackage(clone.applicationInfo.sourceDir, 0);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // The app hands the engine its crash callback 2 s after the start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            VirtualActivityManagerService.get().appCrashed(PKG, "java.lang.IllegalStateException: boom");
            File logs = CrashLogger.getLogFile(app, PKG);
            for (int i = 0; i < 50 && (logs.list() == null || logs.list().length == 0); i++) {
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Intent upload = shadowOf(app).getNextStartedService();
            // The app's start has started its billing service first.
            while (upload != null && !CrashUploadService.class.getName().equals(upload.getComponent().getClassName())) {
                upload = shadowOf(app).getNextStartedService();
            }
            assertNotNull(upload);
            Robolectric.buildService(CrashUploadService.class, upload).create().get().onHandleIntent(upload);

            assertTrue(uploads.get(0).contains("filename=\"" + PKG));
            assertEquals(0, logs.list().length);
        } finally {
            server.stop(0);
        }
    }
}
