/*
 * Drives the com.whatsapp theme modules end to end under Robolectric. The app's own screens
 * (colour picker, home grid, sticker page and shortcut) install the com.whatsapp package into
 * LibAppPluginOps and start it. follow() then opens each started activity in turn until the wanted
 * com.whatsapp screen appears. Assertions read the colours and texts the hook applied to that
 * screen's views, along with static fields of WhatsAppHook. Setup puts the package and its
 * launcher on the device and resets VipMemberManager; teardown force-stops the package so a
 * running clone does not carry into the next test.
 */
package com.pelvorix.vbox.main.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.pelvorix.vbox.client.stub.ShortcutActivity;
import com.pelvorix.vbox.helper.utils.ViewUtils;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.LoadingActivity;
import com.pelvorix.vbox.main.home.MainActivity;
import com.pelvorix.vbox.main.home.SelectColorLaunchActivity;
import com.pelvorix.vbox.main.home.StickerModuleActivity;
import com.pelvorix.vbox.main.home.VipSubscribeDialog;
import com.pelvorix.vbox.main.home.adapters.HomeAppAdapter;
import com.pelvorix.vbox.main.home.advert.AppIndexManager;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.whatsapp.Conversation;
import com.whatsapp.HomeActivity;
import com.whatsapp.Settings;
import com.pelvorix.vbox.main.DeviceApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.LinkedHashMap;

/**
 * The WhatsApp modules as a user meets them: the app's screens clone WhatsApp into the engine
 * stand-in and launch it, which runs the stand-in WhatsApp, whose screens the theme modules restyle.
 */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppThemeTest {
    private Application app;

    @Before
    public void putWhatsAppOnTheDevice() {
        app = RuntimeEnvironment.getApplication();
        DeviceApps.put("com.whatsapp", null);
        DeviceApps.addLauncher(new ComponentName("com.whatsapp", "com.whatsapp.Main"));
        // Clears the singleton so that initVipData runs on a new instance, not on state left by an
        // earlier test.
        ReflectionHelpers.setStaticField(VipMemberManager.class, "instance", null);
        VipMemberManager.getInstance().initVipData();
    }

    @After
    public void stopWhatsApp() {
        LibAppPluginOps.forceStopApp("com.whatsapp");
    }

    /**
     * Runs the app, opening each screen it starts, until a screen of that class shows.
     */
    private <T extends Activity> T follow(Class<T> screen) throws Exception {
        // Allows up to 100 rounds. Each sleep lets background threads progress, and each 100 ms
        // idle runs posted and delayed main-thread work, so about 10 s of looper time can pass
        // before the test fails.
        for (int step = 0; step < 100; step++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each round takes at most one pending start. Every started activity is built and
            // fully set up, so intermediate screens also run and can start the next one.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // asSubclass throws if the started component is not an Activity.
                Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                if (screen.isInstance(shown)) {
                    return screen.cast(shown);
                }
            }
        }
        throw new AssertionError(screen.getSimpleName() + " did not show");
    }

    private SelectColorLaunchActivity colourScreen() {
        // The "package" extra names the app the colour screen works on.
        Intent intent = new Intent(app, SelectColorLaunchActivity.class).putExtra("package", "com.whatsapp");
        SelectColorLaunchActivity screen = Robolectric.buildActivity(SelectColorLaunchActivity.class, intent).setup().get();
        // Lets the theme list bind its items before a test looks up their view holders.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void pick(SelectColorLaunchActivity screen, int position) {
        RecyclerView themes = screen.findViewById(R.id.color_module_recycleview);
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // so the position must be one the list currently shows.
        themes.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static int color(View view) {
        // The cast requires the background to be a ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Sends a down and then an up at the same point and time, so touch listeners see a
        // complete tap, which performClick alone would not deliver.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void colourPickClonesWhatsAppAndItsHomeScreenTakesTheColour() throws Exception {
        // Picking position 2 must lead through cloning and launch to the home screen.
        pick(colourScreen(), 2);

        HomeActivity home = follow(HomeActivity.class);
        assertNotNull(LibAppPluginOps.getInstalledAppInfo("com.whatsapp", 0));
        // Gives the hook a second of looper time to restyle the home screen before its colours are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // WhatsAppHook.themeMode is static, so it reflects the theme applied by the latest launch.
        assertEquals("gold", WhatsAppHook.themeMode);
        assertEquals(ViewUtils.CARD_BACKGROUND, color(home.findViewById(R.id.toolbar)));
        // The first child of the chats list is the row whose text colour the gold theme sets.
        TextView chat = (TextView) ((ViewGroup) home.findViewById(R.id.wa_chats)).getChildAt(0);
        assertEquals(ViewUtils.GOLD, chat.getCurrentTextColor());
    }

    @Test
    public void lockedThemeOpensTheVipDialogForAnUnpaidUser() {
        SelectColorLaunchActivity screen = colourScreen();
        // Position 3 is a locked theme, and picking it must stop before any cloning happens.
        pick(screen, 3);
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog is found by its tag "dialog". instanceof is false for null, so a missing
        // dialog also fails the test.
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("dialog") instanceof VipSubscribeDialog);
        // A null install info shows that the locked pick installed nothing.
        assertNull(LibAppPluginOps.getInstalledAppInfo("com.whatsapp", 0));
    }

    /**
     * Taps a tile of the home grid: its handler gets the item, as from the grid.
     */
    private void tapTile(AppInfo tile) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until the grid's RecyclerView is present. t advances by 100 per round up to 10000,
        // so the loop makes at most 100 rounds, each idling the looper for 100 ms.
        for (int t = 0; t < 10000 && main.findViewById(R.id.home_page_recycleview) == null; t += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Calls the adapter's private listener, read by reflection, directly. The tile therefore
        // does not need to be among the grid's bound items.
        HomeAppAdapter grid = (HomeAppAdapter) ((RecyclerView) main.findViewById(R.id.home_page_recycleview)).getAdapter();
        ((HomeAppAdapter.HomeItemListener) ReflectionHelpers.getField(grid, "listener")).onItemClick(tile, 0);
    }

    @Test
    public void darkAndGoldTilesRestyleConversationAndSettings() throws Exception {
        LinkedHashMap<String, Integer> whatsApp = new LinkedHashMap<>();
        // Installs the package beforehand, with the same flag value the receiver test uses, so the
        // tiles below launch an existing clone.
        whatsApp.put("/data/app/com.whatsapp/base.apk", 0x80 | 32);
        LibAppPluginOps.installPackages(whatsApp, null);

        // The dark-mode tile launches the package, and follow waits until its home screen shows;
        // screens opened after that carry the dark theme.
        tapTile(AppIndexManager.getInstance().getDarkModeItem());
        follow(HomeActivity.class);
        Conversation conversation = Robolectric.buildActivity(Conversation.class).setup().get();
        // Lets the hook restyle the conversation screen before its colours are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ViewUtils.CARD_BACKGROUND, color(conversation.findViewById(R.id.toolbar)));
        assertEquals(ViewUtils.DARK_BACKGROUND, color(conversation.findViewById(R.id.input_layout_content)));
        assertEquals(ViewUtils.WHITE, ((EditText) conversation.findViewById(R.id.entry)).getCurrentTextColor());
        assertNotNull(((ImageView) conversation.findViewById(R.id.conversation_background)).getDrawable());
        Settings dark = Robolectric.buildActivity(Settings.class).setup().get();
        // The first child of the content frame is the settings root, and its background shows the
        // theme.
        assertEquals(ViewUtils.DARK_BACKGROUND, color(((ViewGroup) dark.findViewById(android.R.id.content)).getChildAt(0)));
        // The row label is read as the second child of the row icon's parent.
        assertEquals(ViewUtils.WHITE, ((TextView) ((ViewGroup) dark.findViewById(R.id.settings_row_icon).getParent()).getChildAt(1)).getCurrentTextColor());

        // Tapping the gold tile relaunches the package, so the settings screen opened afterwards
        // must show gold text instead of white.
        tapTile(AppIndexManager.getInstance().getGoldModeItem());
        follow(HomeActivity.class);
        Settings gold = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals(ViewUtils.CARD_BACKGROUND, color(gold.findViewById(R.id.toolbar)));
        assertEquals(ViewUtils.GOLD, ((TextView) ((ViewGroup) gold.findViewById(R.id.settings_row_icon).getParent()).getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void theEnginesOldWhatsAppShortcutOpensTheCloneThroughTheLaunchScreen() throws Exception {
        LinkedHashMap<String, Integer> whatsApp = new LinkedHashMap<>();
        whatsApp.put("/data/app/com.whatsapp/base.apk", 0x80 | 32);
        LibAppPluginOps.installPackages(whatsApp, null);
        // The shortcut carries the package's launch intent, serialised with toUri(0), under the
        // "_ES_|_uri_" extra.
        Intent shortcut = new Intent(app, ShortcutActivity.class)
                .putExtra("_ES_|_uri_", app.getPackageManager().getLaunchIntentForPackage("com.whatsapp").toUri(0));

        // Only create() is run, so the shortcut must start its target while it is being created;
        // the next line reads that start.
        Robolectric.buildActivity(ShortcutActivity.class, shortcut).create();
        Intent old = shadowOf(app).getNextStartedActivity();
        // Resolving the started intent through the package manager must land on LoadingActivity.
        // This shows the old shortcut is routed through the launch screen.
        assertEquals(LoadingActivity.class.getName(), app.getPackageManager().resolveActivity(old, 0).activityInfo.name);
        // Setting up the loading screen with that intent continues the launch, and follow must
        // then reach the home screen.
        Robolectric.buildActivity(LoadingActivity.class, old).setup();
        follow(HomeActivity.class);
    }

    @Test
    public void stickerGrantSetsTheSwitchesAndASentTextComesBackAsASticker() throws Exception {
        // EXTRA_PKG_NAME names the app that the sticker module applies to.
        Intent intent = new Intent(app, StickerModuleActivity.class).putExtra(StickerModuleActivity.EXTRA_PKG_NAME, "com.whatsapp");
        AppCompatActivity page = Robolectric.buildActivity(StickerModuleActivity.class, intent).setup().get();
        // Tapping the grant button must turn on both of the preference switches checked below.
        page.findViewById(R.id.agree_grant).performClick();
        assertTrue(PrefsManager.getInstance().getBoolean("floating_sticker_switch", false));
        assertTrue(PrefsManager.getInstance().getBoolean("flotview_switch", false));

        // The fab on the home screen opens a conversation, which follow waits for.
        follow(HomeActivity.class).findViewById(R.id.fab).performClick();
        Conversation conversation = follow(Conversation.class);
        // The static WhatsAppHook.textSix must hold "sticker" once the sticker module is active.
        assertEquals("sticker", WhatsAppHook.textSix);
        ((EditText) conversation.findViewById(R.id.entry)).setText("good morning");
        // Uses real touch events, so the send button's touch handling runs.
        tap(conversation.findViewById(R.id.send));
        ViewGroup root = conversation.findViewById(R.id.action_bar_root);
        // The sent text comes back as the first child of the action bar root.
        assertEquals("good morning", ((TextView) root.getChildAt(0)).getText().toString());

        // the float button shows it again, drawn over the screen
        ViewGroup content = conversation.findViewById(android.R.id.content);
        // The float button is the last child of the content frame. Clicking it must add the text
        // view as the new last child.
        content.getChildAt(content.getChildCount() - 1).performClick();
        assertEquals("good morning", ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString());
    }
}
