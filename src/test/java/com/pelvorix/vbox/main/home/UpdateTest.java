package com.pelvorix.vbox.main.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.update.UpdateDownloadDialog;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void downloadWritesTheFileServedLocally() throws Exception {
        byte[] apk = "served apk".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            PrefsManager.getInstance().putString("cms_apk_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
            UpdateDownloadDialog download = new UpdateDownloadDialog(Robolectric.setupActivity(Activity.class));
            download.show();
            View install = download.findViewById(R.id.btn_install);
            for (int i = 0; i < 100 && install.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.VISIBLE, install.getVisibility());
            assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "app.apk").toPath()));
        } finally {
            server.stop(0);
        }
    }
}
