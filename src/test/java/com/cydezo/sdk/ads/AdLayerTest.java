/*
 * Drives the ad layer through SGameActivity under Robolectric. Starting the activity sets up ADMgr
 * with the default AdMob strategy. Banners are loaded, shown and hidden on the activity's content
 * view, and the tile tap gate passes clicks when no interstitial is ready. A strategy fetched from
 * a local HTTP server is written to a cache file, which a later cold start uses in place of the
 * default. Before each test the static ADMgr, SDKMgr activity and FirebaseMgr instances are
 * cleared, and after each test AdView's test fill is switched off.
 */
package com.cydezo.sdk.ads;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cydezo.sdk.ads.admob.AdMobConfig;
import com.cydezo.sdk.ads.base.BannerLoadData;
import com.cydezo.sdk.ads.config.SDKMgr;
import com.cydezo.sdk.ads.topon.TopOnConfig;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;
import com.welvinor.android.AdCallbacks;
import com.welvinor.android.SGameActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdLayerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A new process: no ads set up yet. */
    @Before
    public void adsNotSetUpYet() throws Exception {
        // Clearing these statics makes the next start() run the full ad setup again, so a test
        // does not inherit the ads that an earlier test in the same JVM set up.
        ADMgr._Instance = null;
        ReflectionHelpers.setStaticField(SDKMgr.class, "m_Activity", null);
        // FirebaseMgr's static is set through plain reflection; Field.set on a static field takes
        // null as its target object.
        Field firebase = FirebaseMgr.class.getDeclaredField("_Instance");
        firebase.setAccessible(true);
        firebase.set(null, null);
    }

    @After
    public void noFill() {
        // Turns off the fill flag that the banner test sets, so later tests get no fill.
        AdView.fillForTest(false);
    }

    private SGameActivity start() {
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs the work the start posted to it.
        SGameActivity activity = Robolectric.buildActivity(SGameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Counts only the group's direct children that are AdViews; an AdView nested deeper is not
     * counted.
     */
    private static int adViews(ViewGroup group) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            n += group.getChildAt(i) instanceof AdView ? 1 : 0;
        }
        return n;
    }

    @Test
    public void startSetsUpTheDefaultAdMobStrategyAndTheAds() {
        // The system starts the app's providers with the app; Robolectric at their first use.
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".lifecycle-process").close();
        SGameActivity activity = start();

        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("ADMgr Init")));
        AdMobConfig config = SDKMgr.getConfig(AdMobConfig.class);
        // The default strategy's interstitial id; the cache test below expects no AdMob config
        // once a TopOn strategy is cached.
        assertEquals("ca-app-pub-3940256099942544/1033173712", config.getInsertId());
        assertTrue(config.availableADType(ADConstant.ADType.Banner));
        // Once the ads are set up, a banner load reaches the network at once instead of waiting.
        ADMgr.I().LoadBanner(new BannerLoadData("BannerMain", activity, null));
        assertNotNull(SDKMgr.getBanner("BannerMain"));
        // The app's first start asks for the app-open ad, which waits for its load.
        assertTrue(ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(ADMgr.I(), "mSplash"), "WaitShow"));
    }

    @Test
    public void loadedBannerIsAddedToTheScreenAndHiddenOnPause() {
        // Turned on for this test only; noFill turns it off afterwards.
        AdView.fillForTest(true);
        SGameActivity activity = start();
        ViewGroup content = activity.findViewById(android.R.id.content);

        ADMgr.I().LoadBanner(new BannerLoadData("BannerMain", activity, null));
        ADMgr.I().ShowBanner("BannerMain");
        // Idling lets work that ShowBanner posted to the main looper run before the count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adViews(content));

        ADMgr.I().HideBanner("BannerMain");
        // The count drops to 0, so hiding takes the AdView off the content view instead of only
        // making it invisible.
        assertEquals(0, adViews(content));
    }

    /** A home tile's tap, through the interstitial gate; returns how often the tile's own click ran. */
    private int tapTile() {
        // A one-element array lets the lambda change the count, since captured locals must be
        // effectively final.
        int[] clicks = {0};
        AdCallbacks gate = new AdCallbacks();
        gate.setInstCallback(v -> clicks[0]++);
        // The count is 1 if the gate let the tile's own click run once, and 0 if the gate held it
        // back.
        gate.onClick(new View(app));
        return clicks[0];
    }

    @Test
    public void tileClickGoesThroughWhenNoInterstitialIsReady() {
        // No activity has started yet and @Before cleared ADMgr, yet the tap still goes through.
        assertEquals(1, tapTile());

        start();
        List<Boolean> shown = new ArrayList<>();
        // The callback receives whether an interstitial was shown; after a start with no fill it
        // is called once, with false.
        ADMgr.I().ShowInterstitial(shown::add);
        assertEquals(List.of(false), shown);
    }

    @Test
    public void strategyServerReplyIsCachedForTheNextStartOfTheApp() throws Exception {
        List<String> asked = new ArrayList<>();
        // Port 0 binds any free port; the port actually used is read back through getAddress for
        // the meta-data URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Runs on the server's thread and records each request body, so the test can check
            // what the app sent.
            asked.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // The reply names TopOn as the only platform, with interstitial id "i", which the cold
            // start below reads back.
            byte[] reply = "{\"code\":0,\"strategy\":[{\"platform\":\"TopOn\",\"appid\":\"a\",\"appkey\":\"k\",\"insert\":\"i\"}]}".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            // The strategy URL is read from the application's meta-data, so it is changed in the
            // package info before the activity starts.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                    .putString("com.fire.sdk.REQUEST_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/adServer");
            start();
            File cache = new File(app.getFilesDir(), ADConstant.LOCALSTRATEGY_FILE);
            // The cache file appears asynchronously, so poll up to 250 times 20 ms, about five
            // seconds, idling the main looper each round so posted callbacks run.
            for (int i = 0; i < 250 && !cache.exists(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Entry 0 is the first request the server saw, and it must carry the app's package
            // name in its JSON body.
            assertTrue(asked.get(0).contains("\"packageName\":\"" + app.getPackageName() + "\""));

            // The next screen of the same process keeps the ads it set up; a tile tap goes through.
            start();
            assertEquals(1, tapTile());

            // Clearing the statics again acts as a new process; with the strategy cached, the
            // start sets up TopOn and no AdMob config.
            adsNotSetUpYet();
            start();
            assertNull(SDKMgr.getConfig(AdMobConfig.class));
            assertEquals("i", SDKMgr.getConfig(TopOnConfig.class).getInterstitialId());
        } finally {
            // stop(0) closes the server at once, and the finally block runs it even when an
            // assertion fails.
            server.stop(0);
        }
    }
}
