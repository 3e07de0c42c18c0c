/*
 * Exercises VpnMainActivity against a local user API server. Setup stores the server address in
 * both the app's preferences and the "vsdk" preferences, then runs the country lookup. It also
 * sets a ping count of 3 and starts VpnManager in the background, waiting until the manager is
 * registered on the EventBus. Tests open the screen, wait for the country list, and drive the
 * connect, invite and error paths, reading VpnManager.state, button texts, toasts and dialogs. All
 * waiting goes through await, which polls a condition while idling the main looper.
 */
package com.pelvorix.vbox.main.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.AppPrefKeys;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.CountryUtils;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.pelvorix.vbox.main.util.PrefStore;
import com.pelvorix.vbox.main.util.PrefsManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.TunnelService;
import unnamed.VpnController;
import userapi.UserApiServer;

/**
 * The VPN screen as a new user meets it: the app's own VPN manager started as the splash screen
 * starts it, the VPN API and the user API on the stand-in server, the tunnel stand-in driven as
 * the system would run it.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnMainActivityTest {
    private Application app;
    /**
     * Base URL of the local server, used by call() and as the VPN API host.
     */
    private String host;
    /**
     * Kept so that tearDown can take the screen through pause, stop and destroy.
     */
    private ActivityController<VpnMainActivity> screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = UserApiServer.start("http://127.0.0.1:0");
        PrefsManager.getInstance().putString(AppPrefKeys.SERVER_HOST, host);
        // commit() writes synchronously, so the VPN layer sees the host before anything starts.
        app.getSharedPreferences("vsdk", 0).edit().putString("api_host", host).commit();
        // the splash's IP lookup places this device where the stand-in is (Berlin), and the CMS's
        // count of servers to ping
        CountryUtils.preloadCountryFromNet();
        PrefStore location = new PrefStore(app, "vpn_magic_private");
        // Waits until the lookup has stored a longitude, which marks the lookup as finished.
        await(() -> !"".equals(location.get(AppPrefKeys.KEY_LOCAL_COUNTRY_NET_LON, "")));
        // A country_size of 3 causes the three nearest servers to be pinged, which the list test
        // relies on.
        app.getSharedPreferences("GUIDE_NOTIFY", 0).edit().putInt("country_size", 3).commit();
        VpnManager.getInstance().initInBackground();
        // initInBackground completes off the main thread, and the manager is ready only once it is
        // registered for events.
        await(() -> EventBus.getDefault().isRegistered(VpnManager.getInstance()));
    }

    @After
    public void tearDown() {
        // one process per test: the screen is gone, the manager and its state start anew
        if (screen != null) {
            // screen is still null if a test never called open().
            screen.pause().stop().destroy();
        }
        // Unregistering before the singleton is cleared keeps the EventBus from holding on to the
        // old instance.
        EventBusUtils.unregister2(VpnManager.getInstance());
        ReflectionHelpers.setStaticField(VpnManager.class, "instance", null);
        // -1 is the state the refused-connect test expects when no connection has started.
        VpnManager.state = -1;
    }

    @Test
    public void listsCountriesAndServersByDistanceWithTheirDelays() throws Exception {
        CountryAdapter adapter = countries(open());
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Collects each row's country code in the order the list shows.
            codes.add(adapter.getItem(i).getProxy().countryCode);
        }
        // the three nearest servers were pinged and go by their delays; the rest by distance
        assertEquals(new HashSet<>(Arrays.asList("de", "gb", "us")), new HashSet<>(codes.subList(0, 3)));
        // The rows after the pinged three are checked in exact order; "us" appears again, so one
        // country can have more than one server.
        assertEquals(Arrays.asList("us", "jp", "sg"), codes.subList(3, 6));
        // The pinged rows must be sorted by ascending delay.
        assertTrue(adapter.getItem(0).getDelay() <= adapter.getItem(1).getDelay());
        assertTrue(adapter.getItem(1).getDelay() <= adapter.getItem(2).getDelay());
        TextView first = adapter.getView(0, null, null).findViewById(R.id.tv_title);
        // The first row shows the recommend label instead of a country name.
        assertEquals(app.getString(R.string.vpn_link_recommend), first.getText().toString());
    }

    @Test
    public void withNoTrafficConnectIsRefusedWithTheInsufficientTrafficDialog() throws Exception {
        VpnMainActivity activity = open();
        countries(activity);
        // The install has no traffic yet, so the connect click must be refused.
        activity.findViewById(R.id.open_connect).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The state stays at -1, showing that no connect attempt began.
        assertEquals(-1, VpnManager.state);
        // the dialog's way to more traffic: the invite tab
        ShadowDialog.getLatestDialog().findViewById(R.id.goto_invite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 of the pager is the invite tab.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void anInviteCodeEnteredAddsItsFlowToTheRemainingTraffic() throws Exception {
        VpnMainActivity activity = open();
        TextView remaining = activity.findViewById(R.id.remaining_tv);
        // A fresh install starts at 0MB remaining.
        await(() -> "0MB".equals(remaining.getText().toString()));
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.input_et_code)).setText(friendsCode());
        activity.findViewById(R.id.submit_invite_code).performClick();
        // The invite credit shows as 100MB once the server's reply has been applied.
        await(() -> "100MB".equals(remaining.getText().toString()));
        // Remaining traffic is stored in bytes: 100 × 1024 × 1024 = 104,857,600.
        assertEquals(100L * 1024 * 1024, PrefsManager.getInstance().getLong(AppPrefKeys.VPN_REMAIN_LONG, 0));
    }

    @Test
    public void pickedServerGoesConnectingThenConnectedWithSpeedsAndDisconnectStops() throws Exception {
        // Redeeming a friend's code for this install before opening the screen gives it traffic,
        // so the connect is allowed.
        call("users/invite?vcode=" + friendsCode(), CommonUtils.getAppIdentifier(app));
        VpnMainActivity activity = open();
        countries(activity);
        await(() -> PrefsManager.getInstance().getLong(AppPrefKeys.VPN_REMAIN_LONG, 0) > 0);
        // The service is created by hand and its binder registered, so binding to TunnelService
        // returns this instance.
        ServiceController<TunnelService> tunnel = Robolectric.buildService(TunnelService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TunnelService.class), tunnel.get().profile().binder());
        TextView button = activity.findViewById(R.id.open_connect);

        // the user picks the second server; the first connect asks for the VPN consent
        ((ListView) activity.findViewById(R.id.lv_setting)).performItemClick(null, 2, 0);
        allowVpn(activity);
        // Waits for a startService call aimed at TunnelService.
        Intent started = awaitStartedService();
        // The controller must now hold the picked server's address.
        assertEquals(countries(activity).getItem(1).getProxy().ip, VpnController.getInstance(app).proxy.ip);
        shadowOf(Looper.getMainLooper()).idle();
        // Until the service runs its start command, the button shows the connecting text.
        assertEquals(app.getString(R.string.vpn_vip_connecting), button.getText().toString());
        // Delivering the captured intent as start command 1 runs the tunnel, after which the
        // button offers disconnect.
        tunnel.withIntent(started).startCommand(0, 1);
        assertEquals(app.getString(R.string.vpn_link_disconnect), button.getText().toString());
        // A second of looper time lets the service post its foreground notification with speeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CharSequence text = shadowOf(tunnel.get()).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
        // down and up speed, and the traffic of the packets left
        assertTrue(String.valueOf(text), String.valueOf(text).matches("↓ .*/s\\s+↑ .*/s\\s+" + Formatter.formatFileSize(app, 100L * 1024 * 1024) + " left"));

        // A click while connected disconnects. The manager must then report state 4, and the
        // button must return to its open text.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, VpnManager.state);
        assertEquals(app.getString(R.string.vpn_vip_click_open), button.getText().toString());
    }

    @Test
    public void anErrorReplyOfTheApiShowsItsError() throws Exception {
        call("users/invite?vcode=" + friendsCode(), CommonUtils.getAppIdentifier(app));
        VpnMainActivity activity = open();
        countries(activity);
        await(() -> PrefsManager.getInstance().getLong(AppPrefKeys.VPN_REMAIN_LONG, 0) > 0);
        // Points the VPN API host at a path under the server, so the connect request receives an
        // error reply.
        app.getSharedPreferences("vsdk", 0).edit().putString("api_host", host + "/gone").commit();

        activity.findViewById(R.id.open_connect).performClick();
        allowVpn(activity);
        // The error shows as the connect-timeout toast, and the manager ends in state 6.
        await(() -> app.getString(R.string.vpn_vip_connect_timeout).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, VpnManager.state);
    }

    private VpnMainActivity open() {
        screen = Robolectric.buildActivity(VpnMainActivity.class).setup();
        return screen.get();
    }

    /** The user allows the app's VPN on the system's consent screen. */
    private static void allowVpn(VpnMainActivity activity) {
        // The consent request is the next activity started for a result. Replying to it with
        // RESULT_OK grants consent.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
    }

    private CountryAdapter countries(VpnMainActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.lv_setting);
        // The header counts toward getCount, so more than one entry means at least one country row
        // has arrived.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Unwraps the header adapter to reach the CountryAdapter.
        return (CountryAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Another install's invite code. */
    private String friendsCode() throws Exception {
        // A new uid per call ("friend-" plus nanoTime) acts as a different install. The regex
        // pulls the code out of a reply whose quotes are escaped with backslashes:
        // ...vcode\":\"AB12\"... gives AB12. If nothing matches, the whole reply is returned.
        return call("users/vcode", "friend-" + System.nanoTime()).replaceAll(".*vcode\\\\\":\\\\\"(\\w+).*", "$1");
    }

    private String call(String path, String install) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(host + "/" + path).openConnection();
        // The "uid" header names the install the request acts for.
        connection.setRequestProperty("uid", install);
        // getInputStream throws an IOException on an HTTP error status, so a failed call fails the
        // test.
        return new String(connection.getInputStream().readAllBytes());
    }

    private Intent awaitStartedService() throws InterruptedException {
        Intent[] started = new Intent[1];
        // Each round pops one started service, and intents for other services are discarded rather
        // than kept.
        await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && TunnelService.class.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Allows up to 100 rounds of 50 ms, about 5 s in all, idling the main looper each time.
        // The final assertTrue fails the test if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
