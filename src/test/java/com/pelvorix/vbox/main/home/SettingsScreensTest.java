/*
 * Drives two screens: the about screen's version label and its mail row, and the privacy-policy
 * screen's web view together with the bundled HTML asset that it loads.
 */
package com.pelvorix.vbox.main.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void aboutShowsTheVersionAndWritesAMail() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        PackageManager pm = about.getPackageManager();
        // Registers an activity with an ACTION_SENDTO filter for the mailto scheme, so that an
        // intent of that kind resolves to an activity on the device.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(pm).addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(pm).addIntentFilterForActivity(mail, mailto);

        about.findViewById(R.id.lay_email).performClick();

        Intent sent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // The recipient travels as a one-element String array under EXTRA_EMAIL, the form that
        // ACTION_SENDTO mail intents use.
        assertArrayEquals(new String[]{"feedback@mail.example"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void privacyPolicyPageLoadsItsAsset() throws Exception {
        PrivacyActivity privacy = Robolectric.setupActivity(PrivacyActivity.class);
        WebView page = privacy.findViewById(R.id.webview);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream asset = privacy.getAssets().open("privacy_policy.html")) {
            // readAllBytes reads the whole asset, and the bytes decode in the default charset,
            // which is enough for the ASCII heading searched for.
            assertTrue(new String(asset.readAllBytes()).contains("Privacy policy"));
        }
    }
}
