/*
 * Runs the VPN SDK against a local user API server and checks that a new user is refused:
 * getDataUsage throws error 101, and connecting to the first proxy reports state 0, then 4 and 6,
 * both with code 106. setUp points both the app's preferences and the SDK's own "vsdk" store at
 * that server, initialises the SDK, and records each state callback into a list that the test
 * polls.
 */
package com.caltavik.auro.vsdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.caltavik.auro.vsdk.Exception.SDKErrorException;
import com.caltavik.auro.vsdk.listener.ServiceCallBack;
import com.caltavik.auro.vsdk.vpn.Proxy;
import com.pelvorix.vbox.main.util.AppPrefKeys;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.PrefsManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import userapi.UserApiServer;

/**
 * The SDK's side of a refusal the screens never send: the server itself refuses a user with no
 * traffic, and the connect ends in the states 4 and 6 with the server's code.
 */
@RunWith(RobolectricTestRunner.class)
public class AuroVSDKTest {
    private Application app;
    private AuroVSDK sdk;
    /**
     * A copy-on-write list lets the callback append while the test thread reads it, with no
     * concurrent modification errors.
     */
    private final List<String> states = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // start returns the address to use, and both preference stores below receive that same
        // value.
        String host = UserApiServer.start("http://127.0.0.1:0");
        PrefsManager.getInstance().putString(AppPrefKeys.SERVER_HOST, host);
        app.getSharedPreferences("vsdk", 0).edit().putString("api_host", host).commit();
        // Characters +, / and = in the app identifier become underscores before it is passed to
        // init; for example "ab+c=" becomes "ab_c_".
        AuroVSDK.init(app, CommonUtils.getAppIdentifier(app).replaceAll("[+/=]", "_"), "com");
        sdk = AuroVSDK.getInstance(app);
        sdk.setServiceCallBack(new ServiceCallBack() {
            @Override
            public void stateChanged(int state, String ip, String msg) {
                // A null or empty message is dropped, so state 0 with no message records as "0"
                // and state 4 with "106" records as "4:106".
                states.add(state + (msg == null || msg.isEmpty() ? "" : ":" + msg));
            }

            @Override
            public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) {
            }
        });
    }

    @Test
    public void aNewUserHasNoTrafficAndIsRefused() throws Exception {
        try {
            sdk.getDataUsage();
            // Reached only if getDataUsage returned normally instead of throwing.
            throw new AssertionError("a new user holds packets");
        } catch (SDKErrorException e) {
            assertEquals("101", e.getMessage());
        }
        sdk.connect(sdk.getProxyList().get(0));
        waitFor(() -> states.contains("6:106"));
        // Comparing the whole list also pins the order and shows that no other state was reported.
        assertEquals("[0, 4:106, 6:106]", states.toString());
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times 50 ms, about five seconds, and returns silently on timeout; the
        // assertion after it reports the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }
}
