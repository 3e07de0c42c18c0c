/*
 * Tests the CMS config handlers, which turn JSON entries into preferences, database tables and
 * CmsVpnConfig values. The handlers work on ExecutorHelper's pool, so each test drains the pool
 * before checking and setUp drains it first, leaving each test only its own writes to see. setUp
 * also gives CmsVpnConfig a fresh store. The tests check the values the built-in entries set, that
 * broken or empty entries leave the defaults, and that the login-package tables still save over a
 * database created at version 2.
 */
package com.pelvorix.vbox.main.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.pelvorix.vbox.main.database.PackageTables;
import com.pelvorix.vbox.main.database.VbDatabaseHelper;
import com.pelvorix.vbox.main.util.PrefStore;
import com.pelvorix.vbox.main.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CmsConfigTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Tasks queued by the app's start may still be running; draining first keeps them from
        // writing into this test's stores.
        drainPool();
        // Each test has its own files; CmsVpnConfig keeps the store of the first one it saw.
        ReflectionHelpers.setStaticField(CmsVpnConfig.class, "prefs", new PrefStore(context, "vpn_magic_private"));
    }

    /** Returns once the pool's two threads have taken, and so finished, every task queued before. */
    private static void drainPool() throws InterruptedException {
        // Each task counts down and then waits for the other, so the count reaches 0 only when two
        // pool threads run these tasks at once; if only one thread were free, the first task would
        // block and the 10 s await would fail.
        CountDownLatch both = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            ExecutorHelper.getInstance().execute(() -> {
                both.countDown();
                try {
                    both.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        assertTrue(both.await(10, TimeUnit.SECONDS));
        // Work that the pool's tasks posted to the main looper runs here too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initAppliesEachBuiltInEntry() throws Exception {
        PrefsManager prefs = PrefsManager.getInstance();
        // rateCount starts at 4 and is asserted to be 0 after init, which shows the rate entry
        // reset it.
        prefs.put("rate_show_opportunity", 0);
        prefs.put("rateCount", 4);
        DataCallbackManager.getInstance().init(context);
        // init hands the entries to the pool; draining waits until they are all applied.
        drainPool();

        assertEquals("3", prefs.getString("RECOMMEND_SHOW_COUNT"));
        // The first key of the "freq" table's ordered map must be com.whatsapp.
        assertEquals("com.whatsapp", PackageTables.loadOrderedMap(context, "freq").keySet().iterator().next());
        assertEquals(5, prefs.getInt("cloudrateCount", 0));
        assertEquals(24, prefs.getInt("cloudTimeInterval", 0));
        assertEquals(0, prefs.getInt("rateCount", -1));
        assertEquals(3, prefs.getInt("cloudShareCount", 0));
        assertEquals(7, prefs.getInt("show_recommend_time", -1));
        // The A/B test modes live in their own preferences file, APK_TEST_MMODE, not in
        // PrefsManager.
        SharedPreferences abTest = context.getSharedPreferences("APK_TEST_MMODE", Context.MODE_PRIVATE);
        assertEquals("C", abTest.getString("KEY_TEST_CURRENT", ""));
        assertEquals("A", abTest.getString("APP_HOME_RECOMMEND_TEST_MMODE", ""));
        assertTrue(prefs.getString("float_menu_config", "").contains("sticker_pro_m"));
        assertEquals(10, context.getSharedPreferences("GUIDE_NOTIFY", 0).getInt("country_size", 0));

        // the entries' own values, where the managers' built-in defaults differ
        assertEquals("16", CmsVpnConfig.getPriceInfo("C").discount2);
        assertEquals(7, CmsVpnConfig.getPriceInfoD().freeDay);
        assertEquals("https://shortlink.example/", CmsVpnConfig.getMagicStickerUrl());
        assertEquals("http://static.example/pic/vpn/index.html", CmsVpnConfig.getFlowUrl());
        assertEquals(100, CmsVpnConfig.getBeInvitedFlow());
        // The built-in choose list has exactly 11 entries.
        assertEquals(11, CmsVpnConfig.getChooseList().size());
        assertTrue(CmsVpnConfig.getRecommendList().contains("com.thankyo.hwgame"));
    }

    @Test
    public void malformedOrEmptyEntriesLeaveTheDefaults() throws Exception {
        // The app's start has applied the built-in entries: back to a first start's stores.
        for (String name : new String[] {"vpn_magic_private", "GUIDE_NOTIFY"}) {
            // Clearing these two stores undoes what the app's start wrote into them.
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
        // Set to 1 so the test can see whether the rate entry, whose rate_pop_num is 9, overwrites
        // it; the value stays 1.
        PrefsManager.getInstance().put("cloudrateCount", 1);
        new RateStrategyHandler(context).parseData("{\"enable\":true,\"datas\":{\"rate_pop_num\":9}}", false);
        // A price entry with an empty t_a leaves plan A's free days at 0 and no plan D at all.
        new PriceConfigManager(context).parseData("{\"datas\":{\"t_a\":{}}}", false);
        // Text that is not JSON must not throw, since the test carries on after it.
        new PrivateBoxHandler(context).parseData("not json", false);
        new VpnFlowControlManager(context).parseData("{\"enable\":true}", false);
        // An empty entry leaves the ad limit unreached.
        new GuideNotifyManager(context).parseData("", false);
        new GpLoginHandler(context).refresh();
        drainPool();

        assertEquals(1, PrefsManager.getInstance().getInt("cloudrateCount", 0));
        assertNull(CmsVpnConfig.getPriceInfoD());
        assertEquals(0, CmsVpnConfig.getPriceInfo("A").freeDay);
        assertTrue(CmsVpnConfig.getChooseList().isEmpty());
        assertEquals(0, CmsVpnConfig.getBindFreeFlow());
        assertEquals("", CmsVpnConfig.getFlowUrl());
        assertFalse(GuideNotifyManager.isAdLimitReached(context));
        assertTrue(PackageTables.queryGpLoginPackages(context, PackageTables.TYPE_GP).isEmpty());
    }

    @Test
    public void loginListsSaveAfterAnUpgradeFromVersion2() {
        // Builds the database file at version 2 with the package tables, before any save touches
        // it.
        SQLiteDatabase v2 = context.openOrCreateDatabase(VbDatabaseHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
        PackageTables.createTables(v2);
        v2.setVersion(2);
        v2.close();

        // Each save runs against the version-2 file, and each list must read back as the one
        // package saved.
        PackageTables.saveGpLoginPackages(context, Collections.singletonList("com.gp.game"), 1);
        PackageTables.saveFbLoginPackages(context, Collections.singletonList("com.fb.app"), 1);
        assertEquals(Collections.singletonList("com.gp.game"), PackageTables.queryGpLoginPackages(context, PackageTables.TYPE_GP));
        assertEquals(Collections.singletonList("com.fb.app"), PackageTables.queryFbLoginPackages(context, PackageTables.TYPE_FACEBOOK));
    }
}
