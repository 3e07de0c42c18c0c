/*
 * Drives the home screen and the app picker under Robolectric the way a new user would, and checks
 * what ends up cloned by reading the LibAppPluginOps installed-app list. Each test gets
 * MainActivity from home(), which waits for the grid to show the "+" tile. openPicker() taps that
 * tile and builds ListAppActivity from the intent the tap started. backHome() hands the picker's
 * result back to MainActivity and waits until the number of installed clones matches what was
 * picked. setUp registers three launchable apps in DeviceApps before any activity is built, and
 * run() and until() move both real time and the main looper's clock so that background loading
 * finishes before each assertion.
 */
package com.pelvorix.vbox.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.adapters.AppListAdapter;
import com.pelvorix.vbox.main.home.adapters.HomeAppAdapter;
import com.pelvorix.vbox.main.home.adapters.SearchAppAdapter;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.HomeItem;
import com.pelvorix.vbox.main.home.models.TextItem;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.pelvorix.vbox.main.DeviceApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Cloning apps as a new user does it: the "+" tile, the picker, Add, the tiles, a tap on a tile,
 * the tile's menu and the install mode in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class CloneAppsTest {
    private Application app;
    /**
     * Keeps every class name drained by started() across calls, because getNextStartedActivity
     * removes each intent it returns and repeated polls would otherwise lose earlier entries.
     */
    private final List<String> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The insertion order Notes, Chess, Maps is the order the picker lists them in
        // twoAppsPickedAndAddedBecomeTiles.
        onDevice("com.example.notes", "Notes");
        onDevice("com.example.chess", "Chess");
        onDevice("com.example.maps", "Maps");
    }

    /** A device app with a launcher activity. */
    private static void onDevice(String pkg, String label) {
        DeviceApps.put(pkg, label);
        // The launcher component pkg + ".MainActivity" is what the launch tests wait to see
        // started.
        DeviceApps.addLauncher(new ComponentName(pkg, pkg + ".MainActivity"));
    }

    /** Runs the app for a while: its worker threads, and its main looper with the clock moving. */
    private static void run(int millis) throws InterruptedException {
        // Each pass sleeps 10 ms of real time for worker threads and moves the looper clock 100
        // ms, so run(500) makes five passes; any millis from 1 to 100 still makes one pass, and 0
        // makes none.
        for (int t = 0; t < millis; t += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the app until the condition holds, for at most 30 s of the test's own time. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of run(100), 100 ms of looper time each, gives the 30 s cap; the
        // final assert fails the test if the condition still does not hold.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            run(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The home screen once its grid shows the "+" tile. */
    private static MainActivity home() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The "+" tile is the grid item whose name is empty, so seeing it means the grid exists
        // and its adapter is filled.
        until(() -> grid(main) != null && names(grid(main)).contains(""));
        // The new user's welcome has closed itself into the picker; the tests open theirs from "+".
        shadowOf(main).getNextStartedActivityForResult();
        return main;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Grid rows are named by AppInfo; picker rows are ApkData labels or TextItem titles
        // prefixed "# ", so a picker reads like "[# All apps, Notes, Chess, Maps]".
        if (list.getAdapter() instanceof HomeAppAdapter) {
            for (AppInfo item : ((HomeAppAdapter) list.getAdapter()).getItems()) {
                names.add(item.getName());
            }
        } else {
            for (HomeItem item : ((AppListAdapter) list.getAdapter()).getItems()) {
                names.add(item instanceof ApkData ? ((ApkData) item).label.toString() : "# " + ((TextItem) item).title);
            }
        }
        return names;
    }

    /** The row of that name, laid out so that it can be tapped. */
    private static View row(RecyclerView list, String name) {
        // A name not in the list gives index -1, for which no view holder exists, so at() then
        // throws a NullPointerException.
        return at(list, names(list).indexOf(name));
    }

    private static View at(RecyclerView list, int position) {
        // Measuring and laying out in a 1000 by 4000 box binds holders for the rows that fit;
        // findViewHolderForAdapterPosition returns null for rows that were never bound.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView grid(Activity main) {
        return main.findViewById(R.id.home_page_recycleview);
    }

    private static RecyclerView picked(Activity picker) {
        return picker.findViewById(R.id.layout_list_app_recycler);
    }

    /** The "+" tile opens the picker for a result. */
    private static ListAppActivity openPicker(MainActivity main) throws InterruptedException {
        row(grid(main), "").performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(5, opened.requestCode);
        ListAppActivity picker = Robolectric.buildActivity(ListAppActivity.class, opened.intent).setup().get();
        // The picker fills its list after setup, so the wait ends once at least one row has
        // arrived.
        until(() -> picked(picker) != null && picked(picker).getAdapter().getItemCount() > 0);
        return picker;
    }

    /** The picker's result goes back to the home screen, which installs what it holds. */
    private static void backHome(MainActivity main, ListAppActivity picker) throws InterruptedException {
        assertTrue(picker.isFinishing());
        // The size of the "va.extra.APP_INFO_LIST" extra is the number of clones the home screen
        // must install from this result.
        int added = ((ArrayList<?>) shadowOf(picker).getResultIntent().getParcelableArrayListExtra("va.extra.APP_INFO_LIST")).size();
        // Robolectric finds the pending request by matching this intent against the one started
        // for a result, so it names the same ListAppActivity component.
        shadowOf(main).receiveResult(new Intent(main, ListAppActivity.class), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        until(() -> clones().size() == added);
        // The extra half second lets the grid pick up the new clones as tiles before the caller
        // reads it.
        run(500);
    }

    /** The activities started so far, by class. */
    private List<String> started() {
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Intents with no component are recorded by their action, so implicit starts still
            // show up.
            started.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        }
        return started;
    }

    private static List<String> clones() {
        List<String> packages = new ArrayList<>();
        for (EsInstalledApkInfo info : LibAppPluginOps.getInstalledApps(0)) {
            // Each entry pairs the package with its install flags, so one string comparison checks
            // both what was cloned and how.
            packages.add(info.packageName + " " + info.installFlags);
        }
        return packages;
    }

    /** The home screen with Notes cloned before it opens. */
    private MainActivity homeWithNotes() throws InterruptedException {
        // Installing before home() means the grid is first built with Notes already in it; 32 |
        // 0x80 is 160, the same flags the picker's Add records.
        LibAppPluginOps.installPackage("/data/app/com.example.notes/base.apk", 32 | 0x80);
        return home();
    }

    /** A row of the menu that the tile's "more" button opens. */
    private static View menuRow(MainActivity main, String tile, int row) {
        row(grid(main), tile).findViewById(R.id.home_item_more).performClick();
        // The "more" click shows a popup, and the row is taken from the latest popup, so each call
        // must come after its own click.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row);
    }

    @Test
    public void twoAppsPickedAndAddedBecomeTiles() throws InterruptedException {
        MainActivity main = home();
        ListAppActivity picker = openPicker(main);
        assertEquals("[# All apps, Notes, Chess, Maps]", names(picked(picker)).toString());
        TextView add = picker.findViewById(R.id.fragment_list_app_add);
        // "Add (1)" before any tap shows that Notes is picked in advance.
        assertEquals("Add (1)", add.getText().toString());

        row(picked(picker), "Maps").performClick();
        assertEquals("Add (2)", add.getText().toString());
        add.performClick();
        backHome(main, picker);

        // Both clones carry flags 160, in list order, and the grid appends them as its last two
        // tiles.
        assertEquals("[com.example.notes 160, com.example.maps 160]", clones().toString());
        List<String> tiles = names(grid(main));
        assertEquals(tiles.size() - 2, tiles.indexOf("Notes"));
        assertEquals(tiles.size() - 1, tiles.indexOf("Maps"));
    }

    @Test
    public void theDeviceAppsComeInPagesOf25AndTheNextLoadsAtTheEndOfTheList() throws InterruptedException {
        // Adds 27 apps, 30 in all with setUp's three; the first page shows 25 apps plus one header
        // row, and laying out through position 25 reaches the end and loads the other 5.
        for (int i = 10; i < 37; i++) {
            onDevice("com.example.app" + i, "App " + i);
        }
        ListAppActivity picker = openPicker(home());
        assertEquals(1 + 25, picked(picker).getAdapter().getItemCount());

        at(picked(picker), 25);
        until(() -> picked(picker).getAdapter().getItemCount() == 1 + 30);
    }

    @Test
    public void aRecommendedAppIsListedFirstAndTheHandGuidesANewUserToAdd() throws InterruptedException {
        onDevice("org.telegram.messenger", "Telegram");
        MainActivity main = home();
        ListAppActivity picker = openPicker(main);
        // Telegram goes under its own "Recommended" header ahead of "Other apps", and the ll_mask
        // overlay is shown to guide the new user.
        assertEquals("[# Recommended, Telegram, # Other apps, Notes, Chess, Maps]", names(picked(picker)).toString());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ll_mask).getVisibility());

        picker.findViewById(R.id.rl_guide_hand).performClick();
        // Tapping the guide hand finishes the picker, and only Telegram is cloned.
        backHome(main, picker);
        assertEquals("[org.telegram.messenger 160]", clones().toString());
    }

    @Test
    public void aNewUserLeavingTheFirstPickerGetsTheDevicesChatAppCloned() throws InterruptedException {
        onDevice("org.telegram.messenger", "Telegram");
        MainActivity main = home();
        ListAppActivity picker = openPicker(main);
        // Backing out of the first picker still returns a result, and the home screen clones
        // Telegram from it.
        picker.onBackPressed();
        backHome(main, picker);
        assertEquals("[org.telegram.messenger 160]", clones().toString());

        picker = openPicker(main);
        picker.onBackPressed();
        // A second picker left with back returns no app list, so this applies only to the first
        // picker.
        assertEquals(null, shadowOf(picker).getResultIntent().getParcelableArrayListExtra("va.extra.APP_INFO_LIST"));
    }

    @Test
    public void searchFindsAppsByLabelAndPinsThePickedOnes() throws InterruptedException {
        ListAppActivity picker = openPicker(home());
        picker.findViewById(R.id.app_list_search).performClick();
        until(() -> picker.findViewById(R.id.fragment_search_input) != null);
        ((EditText) picker.findViewById(R.id.fragment_search_input)).setText("CH");
        RecyclerView results = picker.findViewById(R.id.fragment_search_result);
        // "CH" matches only "Chess", so the search ignores letter case.
        until(() -> results.getAdapter().getItemCount() == 1);
        assertEquals("Chess", ((SearchAppAdapter) results.getAdapter()).getItem(0).label);

        at(results, 0).performClick();
        picker.findViewById(R.id.fragment_search_finish).performClick();
        until(() -> names(picked(picker)).contains("Chess"));
        // The picked result moves under a section titled with search_menu_title, ahead of "All
        // apps", and Add now counts Notes and Chess.
        assertEquals("[# " + picker.getString(R.string.search_menu_title) + ", Chess, # All apps, Notes, Maps]",
                names(picked(picker)).toString());
        assertEquals("Add (2)", ((TextView) picker.findViewById(R.id.fragment_list_app_add)).getText().toString());
    }

    @Test
    public void addWithNothingPickedAsksToChooseAnApp() throws InterruptedException {
        ListAppActivity picker = openPicker(home());
        // Tapping the pre-picked Notes unpicks it, leaving nothing picked.
        row(picked(picker), "Notes").performClick();
        TextView add = picker.findViewById(R.id.fragment_list_app_add);
        assertEquals(picker.getString(R.string.alert_choose_one_app), add.getText().toString());
        assertFalse(add.isEnabled());
        add.performClick();
        // The disabled button ignores the click, so the picker stays open.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void aTappedTileStartsItsAppThroughTheLaunchScreen() throws InterruptedException {
        MainActivity main = homeWithNotes();
        row(grid(main), "Notes").performClick();
        // A tile tap opens LoadingActivity rather than the cloned app itself.
        Intent loading = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());

        Robolectric.buildActivity(LoadingActivity.class, loading).setup();
        // Building LoadingActivity from that intent leads to the device app's launcher component
        // being started.
        until(() -> started().contains("com.example.notes.MainActivity"));
    }

    @Test
    public void aShortcutFromTheTileMenuOpensTheClone() throws InterruptedException {
        MainActivity main = homeWithNotes();
        menuRow(main, "Notes", R.id.item_shortcut).performClick();
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        // The pinned shortcut is labelled with the app's name followed by "+".
        assertEquals("Notes+", shortcut.getShortLabel().toString());

        Robolectric.buildActivity(LoadingActivity.class, shortcut.getIntent()).setup();
        until(() -> started().contains("com.example.notes.MainActivity"));
    }

    @Test
    public void aCloneDeletedFromTheTileMenuLosesItsTile() throws InterruptedException {
        MainActivity main = homeWithNotes();
        menuRow(main, "Notes", R.id.item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_delete).performClick();
        // The delete is confirmed in the dialog, and the half second lets the uninstall and the
        // grid refresh happen before the checks.
        run(500);

        assertEquals("[]", clones().toString());
        assertFalse(names(grid(main)).contains("Notes"));
    }

    @Test
    public void ghostModeChosenInTheSettingsIsUsedByTheNextAdd() throws InterruptedException {
        InstallModeSettingActivity settings = Robolectric.buildActivity(InstallModeSettingActivity.class).setup().get();
        // The install mode is chosen before the home screen is built, so the next Add reads it.
        settings.findViewById(R.id.setting_install_ghost).performClick();
        settings.finish();

        MainActivity main = home();
        ListAppActivity picker = openPicker(main);
        picker.findViewById(R.id.fragment_list_app_add).performClick();
        backHome(main, picker);
        // With Notes still pre-picked, Add installs it with flags 256 | 0x80 instead of 160.
        assertEquals("[com.example.notes " + (256 | 0x80) + "]", clones().toString());
    }
}
