package com.caltavik.auro.vsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.caltavik.auro.vsdk.Exception.SDKErrorException;
import com.caltavik.auro.vsdk.listener.ServiceCallBack;
import com.caltavik.auro.vsdk.vpn.Country;
import com.caltavik.auro.vsdk.vpn.Proxy;
import com.pelvorix.vbox.main.util.AppPrefKeys;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.PrefsManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.TunnelService;
import userapi.UserApiServer;

@RunWith(RobolectricTestRunner.class)
public class AuroVSDKTest {
    private Application app;
    private AuroVSDK sdk;
    private final List<String> states = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String host = UserApiServer.start("http://127.0.0.1:0");
        PrefsManager.getInstance().putString(AppPrefKeys.SERVER_HOST, host);
        app.getSharedPreferences("vsdk", 0).edit().putString("api_host", host).commit();
        AuroVSDK.init(app, CommonUtils.getAppIdentifier(app).replaceAll("[+/=]", "_"), "com");
        sdk = AuroVSDK.getInstance(app);
        sdk.setServiceCallBack(new ServiceCallBack() {
            @Override
            public void stateChanged(int state, String ip, String msg) {
                states.add(state + (msg == null || msg.isEmpty() ? "" : ":" + msg));
            }

            @Override
            public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) {
                states.add("traffic");
            }
        });
    }

    @Test
    public void listsCountriesAndTheirServers() throws Exception {
        List<Country> countries = sdk.getCountryList();
        assertEquals(5, countries.size());
        assertEquals("united states", countries.get(0).country);
        List<Proxy> servers = sdk.getProxyListByCountry(countries.get(0));
        assertEquals(2, servers.size());
        assertEquals("us", servers.get(0).countryCode);
        assertEquals(6, sdk.getProxyList().size());
    }

    @Test
    public void aNewUserHasNoTrafficAndIsRefused() throws Exception {
        try {
            sdk.getDataUsage();
            throw new AssertionError("a new user holds packets");
        } catch (SDKErrorException e) {
            assertEquals("101", e.getMessage());
        }
        sdk.connect(sdk.getProxyList().get(0));
        waitFor(() -> states.contains("6:106"));
        assertEquals("[0, 4:106, 6:106]", states.toString());
    }

    @Test
    public void anInviteCodeGivesTrafficAndTheTunnelConnectsAndStops() throws Exception {
        String friendCode = call("users/vcode", "friend-" + System.nanoTime());
        friendCode = friendCode.replaceAll(".*vcode\\\\\":\\\\\"(\\w+).*", "$1");
        String ours = call("users/invite?vcode=" + friendCode, CommonUtils.getAppIdentifier(app));
        assertTrue(ours, ours.contains("200"));
        assertEquals(100L * 1024 * 1024, sdk.getDataUsage().get(0).amount);

        ServiceController<TunnelService> service = Robolectric.buildService(TunnelService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TunnelService.class), service.get().profile().binder());
        sdk.connect(sdk.getProxyList().get(0));
        Intent started = waitForService();
        shadowOf(Looper.getMainLooper()).idle();
        service.withIntent(started).startCommand(0, 1);
        assertEquals("[0, 1, 2]", states.toString());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertTrue(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)),
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("/s"));

        sdk.disConnect(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", states.get(states.size() - 2));
        assertEquals("4", states.get(states.size() - 1));
    }

    private Intent waitForService() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null && TunnelService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the tunnel was not started: " + states);
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    private String call(String path, String device) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(PrefsManager.getInstance().getString(AppPrefKeys.SERVER_HOST) + "/" + path).openConnection();
        connection.setRequestProperty("uid", device);
        return new String(connection.getInputStream().readAllBytes());
    }
}
