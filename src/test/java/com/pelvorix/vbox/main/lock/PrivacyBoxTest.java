/*
 * Drives the privacy box end to end on a device that holds two launchable apps. It covers setting
 * and confirming a PIN, unlocking or changing it, and recovering a forgotten one through the bound
 * account. It also covers picking apps that are then cloned into the box, shortcuts that lead to
 * the PIN check, deleting a boxed app, and disguising a clone's name and icon. Screens are
 * followed through the intents they start: nextScreen takes the next one off Robolectric's queue,
 * and open builds the activity it names with that same intent.
 */
package com.pelvorix.vbox.main.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.LoadingActivity;
import com.pelvorix.vbox.main.home.MainActivity;
import com.pelvorix.vbox.main.home.PrivacyDialog;
import com.pelvorix.vbox.main.home.PrivacyInstallActivity;
import com.pelvorix.vbox.main.home.control.PrivacyShortcutManager;
import com.pelvorix.vbox.main.home.control.RequestControlManager;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.adapters.HomeAppAdapter;
import com.pelvorix.vbox.main.home.models.PendingAppItem;
import com.pelvorix.vbox.main.util.PluginClickUtils;
import com.pelvorix.vbox.main.util.ShortcutUtils;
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The privacy box as a new user meets it, from the home screen's box tile: the PIN screens, the
 * box's app picker and its home, with two apps of the CMS's recommended list on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyBoxTest {
    private static final String TELEGRAM = "org.telegram.messenger";
    private static final String FIREFOX = "org.mozilla.firefox";

    private Application app;

    @Before
    public void putTwoAppsOnDevice() {
        app = RuntimeEnvironment.getApplication();
        for (String pkg : Arrays.asList(TELEGRAM, FIREFOX)) {
            // Each app is registered with a launcher activity named after its package plus
            // ".Main"; the shortcut test later expects that component to start.
            DeviceApps.put(pkg, null);
            DeviceApps.addLauncher(new ComponentName(pkg, pkg + ".Main"));
        }
    }

    @Test
    public void newPinIsKeptOnlyWhenConfirmed() throws Exception {
        tapTile(AppConstants.PRIVACY_BOX_PKG);
        // With no PIN stored, the box tile leads to the screen that sets one.
        ResetGuideNumberActivity set = open(ResetGuideNumberActivity.class);
        enter(set, "1234");
        // The second entry differs from the first, so no PIN is stored and the screen asks for a
        // new one again.
        enter(set, "5678");
        assertFalse(PasswordManager.hasPassword());
        assertEquals(app.getString(R.string.number_reset_title), tip(set));

        enter(set, "1234");
        // Two matching entries store the PIN and open the box's app picker.
        enter(set, "1234");
        assertTrue(PasswordManager.checkPassword("1234"));
        assertEquals(PrivacySpaceActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void boxOpensOnlyWithItsPinAndAForgottenPinAsksForTheBoundAccount() throws Exception {
        PasswordManager.setPassword("1234");
        // a sign-in elsewhere in the app binds this account
        RequestControlManager.getInstance().bindGoogleAccount(app, "me@example.com");
        tapTile(AppConstants.PRIVACY_BOX_PKG);
        VerifyNumberActivity verify = open(VerifyNumberActivity.class);
        enter(verify, "4321");
        // A wrong PIN starts no screen; nextScreen returns null when the queue is empty.
        assertNull(nextScreen());
        assertEquals(app.getString(R.string.number_unlock_error_title), tip(verify));

        verify.findViewById(R.id.forget_password).performClick();
        AppLockFindPasswordActivity find = open(AppLockFindPasswordActivity.class);
        // The verify button starts the sign-in screen; nextScreen below takes its intent so that
        // the cancelled result can be sent back for it.
        find.findViewById(R.id.find_password_verify).performClick();
        // the sign-in stand-in answers that no account signed in
        shadowOf(find).receiveResult(nextScreen(), Activity.RESULT_CANCELED, new Intent());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AuthFailedDialog);
        // The failure dialog shows the account bound earlier in this test.
        assertEquals("me@example.com", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.app_lock_dialog_content)).getText().toString());

        // The PIN screen is still alive, so the correct PIN can be entered on it after the
        // recovery attempt.
        enter(verify, "1234");
        assertEquals(PrivacySpaceActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void pinIsChangedFromTheBoxMenuAfterTheOldOne() throws Exception {
        PasswordManager.setPassword("1234");
        PrivacySpaceTowActivity box = Robolectric.buildActivity(PrivacySpaceTowActivity.class).setup().get();
        // The menu item leads first to a check of the current PIN and then to the reset screen.
        menu(box, R.id.app_lock_forget_password);
        enter(open(VerifyNumberActivity.class), "1234");
        ResetGuideNumberActivity reset = open(ResetGuideNumberActivity.class);
        enter(reset, "2468");
        enter(reset, "2468");

        // The new PIN, entered twice, replaces 1234, as the toast and checkPassword confirm.
        assertEquals(app.getString(R.string.psd_mod_success), ShadowToast.getTextOfLatestToast());
        assertTrue(PasswordManager.checkPassword("2468"));
    }

    @Test
    public void twoAppsAddedToTheBoxAreClonedForIt() throws Exception {
        PrivacySpaceActivity pick = Robolectric.buildActivity(PrivacySpaceActivity.class).setup().get();
        RecyclerView list = pick.findViewById(R.id.recyclerview);
        // Waits until the picker's adapter exists and lists both device apps.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Telegram is on the CMS's pre-checked list, Firefox only recommended: the user checks it
        tap(list, ((SelectableAppAdapter) list.getAdapter()).getApps(), FIREFOX);
        pick.findViewById(R.id.btn_add).performClick();
        // Both apps end up locked: the pre-checked one and the one tapped above.
        assertEquals(new HashSet<>(Arrays.asList(TELEGRAM, FIREFOX)), AppLockPreferences.getInstance().getLockedPackages());

        PrivacySpaceTowActivity box = open(PrivacySpaceTowActivity.class);
        // The apps are cloned into the engine for user 0 asynchronously; both must be installed
        // before the grid is counted.
        await(() -> LibAppPluginOps.isAppInstalledAsUser(0, TELEGRAM) && LibAppPluginOps.isAppInstalledAsUser(0, FIREFOX));
        RecyclerView grid = box.findViewById(R.id.recyclerview);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);

        // the home grid, once built (its tools include the box's tile), holds neither
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the box tile first proves the grid is built, so the absence check below
        // cannot pass on an empty grid.
        await(() -> homeTiles(home).contains(AppConstants.PRIVACY_BOX_PKG));
        assertFalse(homeTiles(home).contains(TELEGRAM) || homeTiles(home).contains(FIREFOX));
    }

    @Test
    public void anAppWithAStyledLabelIsListedForTheBox() throws Exception {
        // The second app gets a styled label instead of a plain string; the picker must still list
        // both apps.
        DeviceApps.put(FIREFOX, new SpannableString("Firefox"));
        PrivacySpaceActivity pick = Robolectric.buildActivity(PrivacySpaceActivity.class).setup().get();
        RecyclerView list = pick.findViewById(R.id.recyclerview);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    private static List<String> homeTiles(Activity home) {
        List<String> tiles = new ArrayList<>();
        RecyclerView page = home.findViewById(R.id.home_page_recycleview);
        // Returns an empty list while the grid or its adapter is null, which keeps the await in
        // the test above polling.
        if (page != null && page.getAdapter() != null) {
            for (com.pelvorix.vbox.main.home.models.AppInfo tile : ((HomeAppAdapter) page.getAdapter()).getItems()) {
                tiles.add(tile.getPackageName());
            }
        }
        return tiles;
    }

    @Test
    public void boxedAppsHomeScreenShortcutAsksForThePinBeforeItStarts() throws Exception {
        boxWithTelegram();
        // the shortcut that the home grid's long-press menu makes for a clone
        assertTrue(ShortcutUtils.getInstance().createShortcut(0, -1, TELEGRAM, null, null, null));
        Intent shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        // The shortcut's intent opens the loading screen, which hands over to the unlock screen
        // before the app may start.
        Robolectric.buildActivity(LoadingActivity.class, shortcut).setup();
        UnLockNumberActivity unlock = open(UnLockNumberActivity.class);

        enter(unlock, "1234");
        // The right PIN returns to the loading screen, which then starts the clone.
        open(LoadingActivity.class);
        // Peeking leaves the intent queued, so nextScreen on the next line still finds it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The launch targets the app's own Main component, the one registered in the @Before
        // method.
        assertEquals(new ComponentName(TELEGRAM, TELEGRAM + ".Main"), nextScreen().getComponent());
    }

    @Test
    public void appDeletedFromTheBoxLeavesTheBoxAndTheEngine() throws Exception {
        PrivacySpaceTowActivity box = boxWithTelegram();
        RecyclerView grid = box.findViewById(R.id.recyclerview);
        // the unlock mode, left again, hands the item its menu back
        box.findViewById(R.id.unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        box.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_app_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        // The row's menu is a popup window; its delete item opens a confirmation dialog, whose
        // delete button does the removal.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_delete).performClick();

        // Deleting takes the package off the locked list, uninstalls the clone for user 0 and
        // empties the grid.
        assertTrue(AppLockPreferences.getInstance().getLockedPackages().isEmpty());
        assertFalse(LibAppPluginOps.isAppInstalledAsUser(0, TELEGRAM));
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void boxShortcutOnTheHomeScreenOpensThePinCheck() throws Exception {
        PasswordManager.setPassword("1234");
        PrivacySpaceTowActivity box = Robolectric.buildActivity(PrivacySpaceTowActivity.class).setup().get();
        // The menu's shortcut item pins a home-screen shortcut for the box.
        menu(box, R.id.shortcut);

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(app.getString(R.string.privacy_box), pinned.get(0).getShortLabel());
        Intent shortcut = pinned.get(0).getIntent();
        // The shortcut goes to the PIN check, not straight into the box.
        assertEquals(VerifyNumberActivity.class.getName(), shortcut.getComponent().getClassName());
        enter(Robolectric.buildActivity(VerifyNumberActivity.class, shortcut).setup().get(), "1234");
        // Entering the PIN on the screen the shortcut opened leads on to the box's picker.
        assertEquals(PrivacySpaceActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void disguiseNameAndIconAreKeptForAClone() throws Exception {
        // Installs the first app into the engine directly from its device path, so the disguise
        // list has one clone to show.
        LibAppPluginOps.installPackage("/data/app/" + TELEGRAM + "/base.apk", 128);
        tapTile(AppConstants.PRIVACY_INSTALL_PKG);
        PrivacyInstallActivity disguise = open(PrivacyInstallActivity.class);
        RecyclerView list = disguise.findViewById(R.id.fragment_privacy_install);
        await(() -> list.getAdapter().getItemCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog fragment tagged "dialog" was added by the row click and committed by the idle
        // above.
        Dialog dialog = ((PrivacyDialog) disguise.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        RecyclerView icons = dialog.findViewById(R.id.recycle_app_icon);
        shadowOf(Looper.getMainLooper()).idle();
        // Icon position 2 is the one whose resource, icon_game_speed, the assert below expects.
        icons.findViewHolderForAdapterPosition(2).itemView.performClick();
        ((TextView) dialog.findViewById(R.id.et_input_appname)).setText("Game speed");
        dialog.findViewById(R.id.privacy_save).performClick();

        assertEquals("Game speed", PrivacyShortcutManager.getInstance().getInstallName(TELEGRAM));
        assertEquals(R.drawable.icon_game_speed, PrivacyShortcutManager.getInstance().getIconResId(TELEGRAM));
        // Lets the list rebind so that the row shows the saved name.
        shadowOf(Looper.getMainLooper()).idle();
        TextView shown = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.privacy_app_name);
        assertEquals("Game speed", shown.getText().toString());
    }

    /** A PIN set, Telegram in the box and cloned for it, and the box's home showing it. */
    private PrivacySpaceTowActivity boxWithTelegram() throws Exception {
        PasswordManager.setPassword("1234");
        AppLockPreferences.getInstance().addLockedPackage(TELEGRAM);
        Intent intent = new Intent(app, PrivacySpaceTowActivity.class);
        // The box screen reads its apps from this parcelable list extra; it holds one entry, the
        // first app with its device APK path.
        intent.putParcelableArrayListExtra("va.extra.APP_INFO_LIST", new ArrayList<>(Arrays.asList(
                new ApkDataLite(TELEGRAM, "/data/app/" + TELEGRAM + "/base.apk", true))));
        PrivacySpaceTowActivity box = Robolectric.buildActivity(PrivacySpaceTowActivity.class, intent).setup().get();
        RecyclerView grid = box.findViewById(R.id.recyclerview);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        return box;
    }

    /** The home screen's tool tile of that name. */
    private static void tapTile(String name) {
        PendingAppItem tile = new PendingAppItem();
        tile.packageName = name;
        // Clicks the tile through PluginClickUtils from a bare activity; the screen this starts
        // stays queued for open() to take.
        PluginClickUtils.handleAppClick(tile, Robolectric.setupActivity(Activity.class), null);
    }

    /**
     * Taps the digits on the PIN screen's keypad. The screen checks them off the main thread and
     * turns its keypad off until it has.
     */
    private static void enter(Activity screen, String pin) throws InterruptedException {
        KeyboardView keypad = screen.findViewById(R.id.keyboard_view);
        // getOnKeyboardActionListener is not public on KeyboardView, so it is called by reflection
        // to reach the listener that the screen installed.
        KeyboardView.OnKeyboardActionListener keys =
                ReflectionHelpers.callInstanceMethod(keypad, "getOnKeyboardActionListener");
        for (char digit : pin.toCharArray()) {
            // Each char passes as its code point, so "1234" sends key codes 49, 50, 51 and 52.
            keys.onKey(digit, null);
        }
        // The keypad comes back on once the check ends, so waiting for it makes the outcome
        // visible to the caller.
        await(keypad::isEnabled);
    }

    private static String tip(Activity screen) {
        return ((TextView) screen.findViewById(R.id.error_tip_tv)).getText().toString();
    }

    private static void menu(Activity box, int item) {
        box.findViewById(R.id.settings).performClick();
        // The settings button opens a popup, and the latest popup window that the application
        // shadow recorded holds the menu items.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(item).performClick();
    }

    /**
     * AppInfo has no import here, so it is the lock package's own type, unlike the fully qualified
     * home model in homeTiles.
     */
    private static void tap(RecyclerView list, List<AppInfo> apps, String pkg) {
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getPackageName().equals(pkg)) {
                // Adapter positions follow the list's order, so index i is the row to click; every
                // row with that package is clicked.
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
    }

    private Intent nextScreen() {
        // Consumes the next started intent, returning null when none is queued.
        return shadowOf(app).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> type) {
        Intent intent = nextScreen();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building the activity with the intent that started it keeps that intent's extras
        // available to the screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Work that the screens hand to worker threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of a 100 ms sleep plus 100 ms of main-looper time, about 10 seconds in
        // all; idleFor runs delayed tasks as they come due, not just the ones already queued.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }
}
