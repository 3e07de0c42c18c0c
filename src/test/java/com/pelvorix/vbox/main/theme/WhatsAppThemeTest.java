package com.pelvorix.vbox.main.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellevo.ui.inf.LibActivityManager;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.pelvorix.vbox.assistant.AssistantBundles;
import com.pelvorix.vbox.helper.utils.ViewUtils;
import com.pelvorix.vbox.main.R;
import com.whatsapp.Conversation;
import com.whatsapp.HomeActivity;
import com.whatsapp.Main;
import com.whatsapp.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.LinkedHashMap;

/**
 * A clone of WhatsApp launched through the engine stand-in runs the stand-in WhatsApp, whose screens
 * the theme modules restyle by the launch's extras.
 */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppThemeTest {
    private Application app;

    @Before
    public void cloneWhatsApp() {
        app = RuntimeEnvironment.getApplication();
        LibAppPluginOps.startup(app, () -> { });
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.whatsapp";
        info.applicationInfo.sourceDir = "/data/app/com.whatsapp/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        LinkedHashMap<String, Integer> apks = new LinkedHashMap<>();
        apks.put(info.applicationInfo.sourceDir, 0x80);
        LibAppPluginOps.installPackages(apks, null);
    }

    @After
    public void stopWhatsApp() {
        LibAppPluginOps.forceStopApp("com.whatsapp");
    }

    /**
     * Launches the clone with the extras; its launch screen opens the home screen, returned.
     */
    private HomeActivity launch(Bundle extras) {
        Intent intent = LibAppPluginOps.getLaunchIntent("com.whatsapp", 0).putExtras(extras);
        assertEquals(0, LibActivityManager.startActivity(intent, 0));
        Main main = Robolectric.buildActivity(Main.class, shadowOf(app).getNextStartedActivity()).setup().get();
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void colourLaunchColoursTheHomeScreen() {
        HomeActivity home = launch(AssistantBundles.createColorBundle(3, "CYAN"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        int cyanCard = 0xFF31A4B0;
        assertEquals(cyanCard, color(home.findViewById(R.id.toolbar)));
        assertEquals(cyanCard, color(home.findViewById(R.id.tabs)));
        assertEquals(cyanCard, home.getWindow().getStatusBarColor());
        TextView chat = (TextView) ((ViewGroup) home.findViewById(R.id.wa_chats)).getChildAt(0);
        assertEquals(ViewUtils.WHITE, chat.getCurrentTextColor());
    }

    @Test
    public void darkAndGoldRestyleConversationAndSettings() {
        launch(AssistantBundles.createOpenBundle(1));
        Conversation conversation = Robolectric.buildActivity(Conversation.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ViewUtils.CARD_BACKGROUND, color(conversation.findViewById(R.id.toolbar)));
        assertEquals(ViewUtils.DARK_BACKGROUND, color(conversation.findViewById(R.id.input_layout_content)));
        assertEquals(ViewUtils.WHITE, ((EditText) conversation.findViewById(R.id.entry)).getCurrentTextColor());
        assertNotNull(((ImageView) conversation.findViewById(R.id.conversation_background)).getDrawable());
        Settings dark = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals(ViewUtils.DARK_BACKGROUND, color(((ViewGroup) dark.findViewById(android.R.id.content)).getChildAt(0)));
        assertEquals(ViewUtils.WHITE, ((TextView) ((ViewGroup) dark.findViewById(R.id.settings_row_icon).getParent()).getChildAt(1)).getCurrentTextColor());

        launch(AssistantBundles.createOpenBundle(2));
        Settings gold = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals(ViewUtils.CARD_BACKGROUND, color(gold.findViewById(R.id.toolbar)));
        assertEquals(ViewUtils.GOLD, ((TextView) ((ViewGroup) gold.findViewById(R.id.settings_row_icon).getParent()).getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void stickerLaunchTurnsASentTextIntoASticker() {
        launch(AssistantBundles.createMagicStickerBundle(4, "sticker"));
        Conversation conversation = Robolectric.buildActivity(Conversation.class).setup().get();
        ((EditText) conversation.findViewById(R.id.entry)).setText("good morning");
        View send = conversation.findViewById(R.id.send);
        send.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        send.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));

        ViewGroup root = conversation.findViewById(R.id.action_bar_root);
        assertEquals("good morning", ((TextView) root.getChildAt(0)).getText().toString());
    }
}
