/*
 * Plays an app update from start to end. A local HTTP server serves the APK bytes, and the CMS
 * config announces a newer version. The settings screen's update row then leads through the notice
 * dialog to the download dialog, whose downloaded file must equal the served bytes. The update
 * config is removed and the server stopped in finally, so later tests start without them.
 */
package com.pelvorix.vbox.main.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.ApkUpdateManager;
import com.pelvorix.vbox.main.cms.CmsConfigs;
import com.pelvorix.vbox.main.cms.CmsKeys;
import com.pelvorix.vbox.main.update.UpdateDownloadDialog;
import com.pelvorix.vbox.main.update.UpdateNoticeDialog;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Polls up to 100 times, sleeping 50 ms and then running the queued main-looper tasks, so work
     * posted from other threads reaches the UI; about 5 seconds pass before the final assert
     * fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void newerVersionShowsTheNoticeAndTheDownloadWritesTheServedFile() throws Exception {
        byte[] apk = "served apk".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, read back later with getAddress().getPort(); a
        // backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            // The content length is the exact byte count: "served apk" is 10 bytes in UTF-8.
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        // The live static map, read by reflection, so entries put here are seen by the code under
        // test and must be removed afterwards.
        Map<String, String> configs = ReflectionHelpers.getStaticField(CmsConfigs.class, "configMap");
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            PrefsManager.getInstance().putString("server_host", "http://127.0.0.1:" + server.getAddress().getPort());
            // 1.0.1 is above the V1.0.0 that the about screen shows, and apk_url is a bare file
            // name that the test later finds in the external storage root.
            configs.put(CmsKeys.APK_UPDATE, "{\"enable\":true,\"datas\":{\"version\":\"1.0.1\",\"apk_url\":\"app.apk\"}}");
            ApkUpdateManager.getInstance().refresh();
            // Waits until the refresh has set the new-version flag before the settings screen is
            // built.
            await(() -> PrefsManager.getInstance().getBoolean("has_new_version", false));

            SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
            View row = settings.findViewById(R.id.setting_update);
            assertEquals("1.0.1", ((TextView) row.findViewById(R.id.item_setting_end_text)).getText().toString());
            row.performClick();
            Dialog notice = ShadowDialog.getLatestDialog();
            assertTrue(notice instanceof UpdateNoticeDialog);
            notice.findViewById(R.id.btn_update).performClick();

            Dialog download = ShadowDialog.getLatestDialog();
            assertTrue(download instanceof UpdateDownloadDialog);
            // The install button becomes visible once the download ends, and only then is the file
            // read back and compared byte for byte.
            await(() -> download.findViewById(R.id.btn_install).getVisibility() == View.VISIBLE);
            assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "app.apk").toPath()));
        } finally {
            configs.remove(CmsKeys.APK_UPDATE);
            server.stop(0);
        }
    }
}
