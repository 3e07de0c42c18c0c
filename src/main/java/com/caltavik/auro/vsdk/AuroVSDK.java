/*
 * Wraps a VpnController singleton behind one process-wide instance. The constructor bootstraps the
 * SDK, records a first-start time once, initialises Prefs and obtains the controller. After that,
 * connect, list and notification calls delegate to the controller, ServiceConfig or TrafficStore.
 * init replaces the static instance on every call, stores the uid and com strings that getuid and
 * getCom read back (empty string when unset), and starts a background thread. That thread queries
 * the location endpoint and caches the answer in Prefs.
 */
package com.caltavik.auro.vsdk;

import android.app.Application;
import android.app.PendingIntent;

import com.caltavik.auro.vsdk.Exception.SDKErrorException;
import com.caltavik.auro.vsdk.listener.ServiceCallBack;
import com.caltavik.auro.vsdk.vpn.Country;
import com.caltavik.auro.vsdk.vpn.Product;
import com.caltavik.auro.vsdk.vpn.Proxy;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LatencyTester;
import unnamed.Prefs;
import unnamed.SdkBootstrap;
import unnamed.ServiceConfig;
import unnamed.TrafficStore;
import unnamed.VpnController;

/**
 * Thin facade over VpnController. Most calls pass straight through to it and throw whatever it
 * throws.
 */
public class AuroVSDK {
    /**
     * Set unconditionally by init and by getInstance only while null; peekInstance returns it
     * without creating one, so it stays null until one of those has run.
     */
    public static AuroVSDK instance;

    public Application application;

    public VpnController proxyService;

    public AuroVSDK(Application app) {
        application = app;
        // recordStartTime reads the application field, which is why the field is assigned first;
        // the controller is obtained last, after SdkBootstrap and Prefs are initialised.
        SdkBootstrap.init(app);
        recordStartTime();
        Prefs.init(application);
        proxyService = VpnController.getInstance(app);
    }

    public static AuroVSDK peekInstance() {
        return instance;
    }

    public static AuroVSDK getInstance(Application app) {
        if (instance == null) {
            instance = new AuroVSDK(app);
        }
        return instance;
    }

    public static void init(Application app, String uid, String com) {
        // A second init builds a fresh object and rebinds the static field, so references returned
        // earlier by getInstance keep pointing at the old one.
        instance = new AuroVSDK(app);
        ServiceConfig.config.init(app);
        instance.setUid(uid);
        instance.setCom(com);

        // The lookup runs on its own thread because fetchLocation blocks on a synchronous OkHttp
        // call, which Android forbids on the main thread; peekInstance is read only when the
        // thread runs, so a later init may already have replaced the instance.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchLocationStatic(peekInstance());
            }
        }).start();
    }

    public static void fetchLocationStatic(AuroVSDK sdk) {
        sdk.fetchLocation();
    }

    public final void setUid(String s) {
        Prefs.putString("uid", s);
    }

    public final void setCom(String s) {
        Prefs.putString("com", s);
    }

    public void connect(Proxy proxy) throws SDKErrorException {
        proxyService.connect(proxy, false);
    }

    public void connect(Proxy proxy, boolean userOnly) throws SDKErrorException {
        proxyService.connect(proxy, userOnly);
    }

    /**
     * Overloads without userOnly pass false; timeout and monitorMode are forwarded unchanged to
     * connectWithTimeouts.
     */
    public void connect(Proxy proxy, int timeout, int monitorMode) throws SDKErrorException {
        proxyService.connectWithTimeouts(proxy, false, timeout, monitorMode);
    }

    public void connect(Proxy proxy, boolean userOnly, int timeout, int monitorMode) throws SDKErrorException {
        proxyService.connectWithTimeouts(proxy, userOnly, timeout, monitorMode);
    }

    public void disConnect(Proxy proxy) throws SDKErrorException {
        // The proxy argument is ignored, because cancelConnection takes no target.
        proxyService.cancelConnection();
    }

    public List<Product> getDataUsage()
            throws JSONException, IOException, SDKErrorException {
        // getDataUsage and getOrderList differ only in the code passed to fetchPackets.
        return proxyService.fetchPackets(12);
    }

    public List<Product> getOrderList() throws JSONException, IOException, SDKErrorException {
        return proxyService.fetchPackets(11);
    }

    public List<Country> getCountryList() throws SDKErrorException {
        return proxyService.fetchCountries();
    }

    public List<Proxy> getProxyList() throws SDKErrorException {
        return proxyService.fetchServers();
    }

    public List<Proxy> getProxyListByCountry(Country c) throws SDKErrorException {
        return proxyService.fetchServersFor(c);
    }

    public long getProxyDelay(Proxy proxy) throws SDKErrorException, IOException {
        // A new tester is built for each call, and an IOException from the measurement reaches the
        // caller.
        LatencyTester tester = new LatencyTester();
        return tester.measureDelay(application, proxy);
    }

    public void setServiceCallBack(ServiceCallBack cb) {
        proxyService.setCallBack(cb);
    }

    public void setServiceNotificationName(String s) {
        TrafficStore.getInstance(application).setNotificationName(s);
    }

    public void setNotificationIntent(PendingIntent intent) {
        ServiceConfig.config.setNotificationIntent(intent);
    }

    public void setServiceNotificationString(String s) {
        TrafficStore.getInstance(application).setNotificationString(s);
    }

    public String getuid() {
        return Prefs.getString("uid", "");
    }

    public String getCom() {
        return Prefs.getString("com", "");
    }

    // Looks up the device's public IP location on the API host and stores it in the preferences
    public final void fetchLocation() {
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            // Connect and read timeouts of 10 seconds each limit how long the background thread
            // can block.
            okHttpClient = okHttpClient.newBuilder().connectTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).build();

            Request req = new Request.Builder()
                    .url(Prefs.apiHost() + "/json/")
                    .build();

            Response rsp = null;
            try {
                // A network failure is logged and leaves rsp null, which ends the method below and
                // keeps the stored location as it was.
                rsp = okHttpClient.newCall(req).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (rsp == null) {
                return;
            }
            // When rsp.isSuccessful() is false, it returns without touching the stored values.
            if (!rsp.isSuccessful()) {
                // Closed here because this path never reads the body, which would otherwise
                // release the connection.
                rsp.close();
                return;
            }
            JSONObject o = null;
            try {
                // A missing field is stored as an empty string, so a parsed response overwrites
                // all five keys. A read or parse error before the first put leaves every key
                // unchanged.
                o = new JSONObject(rsp.body().string());
                Prefs.putString("countryCode", o.optString("countryCode", ""));
                Prefs.putString("isp", o.optString("isp", ""));
                Prefs.putString("region", o.optString("region", ""));
                Prefs.putString("city", o.optString("city", ""));
                Prefs.putString("query", o.optString("query", ""));
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Catches anything else, such as an invalid URL built from Prefs.apiHost, so the
            // background thread ends quietly instead of throwing.
            e.printStackTrace();
        }
    }

    public final void recordStartTime() {
        // Writes the current time only while the stored value is 0, so the first construction's
        // timestamp survives later launches; it lives in the vsdk preferences file, apart from
        // Prefs.
        if (application.getSharedPreferences("vsdk", 0).getLong("starttime", 0L) == 0L) {
            application.getSharedPreferences("vsdk", 0).edit().putLong("starttime", System.currentTimeMillis()).apply();
        }
    }

}
