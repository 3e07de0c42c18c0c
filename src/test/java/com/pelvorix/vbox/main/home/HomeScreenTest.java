/*
 * Checks the launch flow, the home grid's contents and order, the screen-on notification and the
 * back-button sequence under Robolectric. setUp registers WhatsApp, Telegram and Notes in
 * DeviceApps. home() builds MainActivity and runs the looper and worker threads until the grid
 * view exists. nextScreen() skips intents that have no component, so tests read the app's own
 * screens in the order they were started.
 */
package com.pelvorix.vbox.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.adapters.HomeAppAdapter;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.splash.SplashActivity;
import com.pelvorix.vbox.main.DeviceApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // WhatsApp and Telegram are the apps the grid shows as recommended tiles in
        // theGridShowsTheClonesTheRecommendedAppsAndThePlusTile.
        DeviceApps.put("com.whatsapp", "WhatsApp");
        DeviceApps.put("org.telegram.messenger", "Telegram");
        DeviceApps.put("com.example.notes", "Notes");
    }

    /** Runs the app for a while: its worker threads, and its main looper with the clock moving. */
    private static void run(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 100) {
            // Each pass gives worker threads 20 ms of real time for every 100 ms of looper time.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the app until the home grid's first page is built (a first start waits 3 s first). */
    private static MainActivity home() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(3000);
        // After the 3 s wait, it tries up to 100 more rounds of 100 ms, then returns even if the
        // grid never appeared, so a missing grid fails in the caller.
        for (int i = 0; i < 100 && main.findViewById(R.id.home_page_recycleview) == null; i++) {
            run(100);
        }
        return main;
    }

    /** The next of the app's screens started, past the system's permission request. */
    private Intent nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Intents with no component, such as the permission request, are skipped; null means the
        // queue is empty.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    private static List<String> firstPage(MainActivity main) {
        // The names include section titles such as home_widget and home_mulit as well as the app
        // tiles.
        HomeAppAdapter adapter = (HomeAppAdapter) ((RecyclerView) main.findViewById(R.id.home_page_recycleview)).getAdapter();
        List<String> names = new ArrayList<>();
        for (AppInfo item : adapter.getItems()) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void theLauncherStartsTheSplashAndThenTheHomeScreen() throws InterruptedException {
        // A first start: the splash shows the guide pages, whose last page opens the home screen;
        // there the new user is welcomed, and the welcome closes itself into the app picker.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Waits until the guide's start button has been inflated.
        for (int i = 0; i < 100 && splash.findViewById(R.id.fragment_guide_start_btn) == null; i++) {
            run(100);
        }
        // Nothing has been started while the guide is showing.
        assertNull(shadowOf(app).getNextStartedActivity());
        ((ViewPager) splash.findViewById(R.id.fragment_guide_viewpager)).setCurrentItem(1);
        splash.findViewById(R.id.fragment_guide_start_btn).performClick();
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextScreen()).setup().get();
        // The home screen opens on page index 1, the grid; index 0 is the plug page.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.app_viewpager)).getCurrentItem());
        assertTrue(ShadowDialog.getLatestDialog() instanceof WelcomeDialog && ShadowDialog.getLatestDialog().isShowing());
        // The 3 s of looper time let the welcome dialog close itself.
        run(3000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ListAppActivity.class.getName(), nextScreen().getComponent().getClassName());

        // A later start goes from the splash to the home screen, with no guide and no welcome.
        splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = null;
        // Polls the later start for up to 100 rounds until the splash starts its next screen.
        for (int i = 0; i < 100 && next == null; i++) {
            run(100);
            next = nextScreen();
        }

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNull(splash.findViewById(R.id.fragment_guide_start_btn));
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // The count covers both starts, so exactly one welcome means the second start showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof WelcomeDialog).count());
    }

    @Test
    public void theScreenComingOnPostsTheGuideNotificationAsItsRulesAllow() {
        // An updated install is no new user, so no new-user protection holds the notification back.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 1;
        Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling runs the broadcast's handling on the main looper before the notifications are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());
        // Within its interval (six hours) the screen coming on again posts none.
        notifications.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void theGridShowsTheClonesTheRecommendedAppsAndThePlusTile() throws InterruptedException {
        // Notes is cloned before the home screen is built, so it appears on the first page.
        LibAppPluginOps.installPackage("/data/app/com.example.notes/base.apk", 32);

        List<String> names = firstPage(home());

        // After the "multi apps" title: the "+" tile, then by saved position the recommended apps
        // (0 and 1, in the CMS recommend list's order) and the clone (no position yet: 0).
        List<String> apps = names.subList(names.indexOf(app.getString(R.string.home_mulit)) + 1, names.size());
        assertEquals("[, Telegram, Notes, WhatsApp]", apps.toString());
        // The page starts with the home_widget title.
        assertEquals(app.getString(R.string.home_widget), names.get(0));
    }

    @Test
    public void aDraggedTileKeepsItsPlaceAfterARestart() throws Exception {
        MainActivity main = home();
        RecyclerView grid = main.findViewById(R.id.home_page_recycleview);
        List<String> before = firstPage(main);
        int whatsApp = before.indexOf("WhatsApp");
        int telegram = before.indexOf("Telegram");
        // The grid's first item decoration is the ItemTouchHelper; its private mCallback is read
        // by reflection so the test can call onMove and clearView directly instead of faking
        // touches.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(grid.getItemDecorationAt(0), "mCallback");
        RecyclerView.ViewHolder held = grid.findViewHolderForAdapterPosition(whatsApp);
        assertTrue(drag.onMove(grid, held, grid.findViewHolderForAdapterPosition(telegram)));
        // clearView ends the drag, after which the swapped order must survive the restart checked
        // below.
        drag.clearView(grid, held);
        main.finish();

        // A fresh MainActivity shows the two tiles at each other's former positions.
        List<String> after = firstPage(home());
        assertEquals(telegram, after.indexOf("WhatsApp"));
        assertEquals(whatsApp, after.indexOf("Telegram"));
    }

    @Test
    public void backGoesFromThePlugPageHomeAndThenOut() throws InterruptedException {
        MainActivity main = home();
        ViewPager pages = main.findViewById(R.id.app_viewpager);
        pages.setCurrentItem(0);
        assertNotNull(main.findViewById(R.id.plug_page_main_recy));

        // The first back on the plug page returns to the grid page rather than leaving.
        main.onBackPressed();
        assertEquals(1, pages.getCurrentItem());
        main.onBackPressed();
        // The second back only shows the double_click_exit toast.
        assertEquals(app.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The third back shows the JoinUsDialog, which is dismissed before going on.
        Dialog joinUs = ShadowDialog.getLatestDialog();
        assertTrue(joinUs instanceof JoinUsDialog && joinUs.isShowing());
        joinUs.dismiss();
        main.onBackPressed();
        main.onBackPressed();
        // After the dialog, two more backs finish the activity.
        assertTrue(main.isFinishing());
    }
}
