/*
 * Drives a proxy-based VPN client against a remote HTTP API. The blocking fetch methods return
 * country, server and product lists. The two connect methods request connection details
 * asynchronously, save them as the single active profile, then start the service and arm a
 * connectivity watchdog. Service events arrive through trafficListener, which forwards them to the
 * registered ServiceCallBack, records the latest state and re-arms the watchdog on every traffic
 * update. The port and password saved by a successful connect are what cancelConnection later
 * sends back, and parseProductArray keeps usedTraffic and expireTime in step with persisted
 * storage.
 */
package unnamed;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.os.SystemClock;

import com.caltavik.auro.vsdk.AuroVSDK;
import com.caltavik.auro.vsdk.Exception.SDKErrorException;
import com.caltavik.auro.vsdk.listener.ServiceCallBack;
import com.caltavik.auro.vsdk.vpn.Country;
import com.caltavik.auro.vsdk.vpn.Product;
import com.caltavik.auro.vsdk.vpn.Proxy;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VpnHost.Callback so the host can hand it the service binder, ask for its event
 * listener and notify it of binder death.
 */
public class VpnController implements VpnHost.Callback {
    public static final String TAG = VpnController.class.getSimpleName();
    public Context context;
    /**
     * Server chosen by the latest connect call. The watchdog, state reports and cancelConnection
     * all read it, and it stays null until a connect has passed its network check.
     */
    public Proxy proxy;
    /**
     * The connect paths, the watchdog and the connect-failure paths send their server reports only
     * when this is non-null, so with no callback registered those reports are skipped as well.
     */
    public ServiceCallBack callBack;
    /**
     * Port and password come from the last successful intend response and are reused by
     * cancelConnection, which returns early while password is still null.
     */
    public String password;
    public int port;
    /**
     * Counts consecutive failed watchdog checks. Only a successful check resets it to 0; a new
     * connect does not.
     */
    public int retryCount;
    /**
     * Last state number delivered by the service. The delayed connected report checks that it is
     * still 2 before sending.
     */
    public int state;
    public Timer timer;
    /**
     * Both stay at -1 until parseProductArray or the empty-packet path of fetchPackets first
     * assigns them.
     */
    public long usedTraffic = -1L;
    public long expireTime = -1L;
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    static {
        MediaType.parse("text/html; charset=utf-8");
    }


    private static VpnController instance;

    /**
     * Lazily creates one controller for the process; later calls return that same instance and
     * ignore their argument. The constructor is public, so an instance made directly does not
     * share this one's fields or timer.
     */
    public static synchronized VpnController getInstance(Application app) {
        if (instance == null) {
            instance = new VpnController(app);
        }
        return instance;
    }

    public VpnController(Context context) {
        this.context = context;
        new ConfigStore("SECRET_KEY_PLACEHOLDER");
        retryCount = 0;
        // retryCount and state start at 0, and the first Timer holds no task until setmTimer
        // replaces it.
        state = 0;
        timer = new Timer();
    }


    /**
     * Sends a status event without blocking the caller: a new thread builds the JSON through
     * SignUtil and enqueues a POST to the API host's /api/s path. An empty JSON string skips the
     * request, any exception is swallowed, and the response is only closed, so callers get no
     * success or failure signal.
     */
    public final void report(final String code, final String profile, final String msg) {
        Logger.log(TAG, "report," + code);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = createClient();
                    String jsonStr = SignUtil.buildReport(context, code, proxy, profile, msg).toString();
                    if (jsonStr.equals("")) {
                        return;
                    }
                    RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsonStr);
                    client.newCall(new Request.Builder().url(Prefs.apiHost() + "/api/s").post(body).build()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Closing releases the connection even though the body is never read.
                            response.close();
                        }
                    });
                } catch (Exception e) {
                    // reporting is best-effort
                }

            }
        }).start();
    }

    public void setCallBack(ServiceCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Builds a fresh client on every call with a 20 second connect and 30 second read timeout; no
     * client is shared between requests.
     */
    public final OkHttpClient createClient() {
        OkHttpClient client = new OkHttpClient();
        client = client.newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();
        return client;
    }

    /**
     * Same as createClient but with caller-chosen timeouts in seconds; connectWithTimeouts passes
     * its arguments straight through.
     */
    public final OkHttpClient createClientWithTimeouts(int connectTimeout, int readTimeout) {
        OkHttpClient client = new OkHttpClient();
        client = client.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS).build();
        return client;
    }


    /**
     * Blocks the calling thread on a synchronous request. Failures surface as SDKErrorException
     * codes: 108 when no network is active, 110 when EnvironmentCheck reports a restriction, 109
     * on I/O errors, 105 on a non-2xx status or unparsable JSON, the server's own code when msg is
     * not OK, and 101 when data is empty.
     */
    public List<Country> fetchCountries() throws SDKErrorException {
        if (!isNetworkAvailable(context)) {
            throw new SDKErrorException("108");
        }
        if (EnvironmentCheck.isRestricted()) {
            throw new SDKErrorException("110");
        }
        Map<String, Object> args = new HashMap<>();
        // The query string is built by SignUtil from this map, so request parameters belong in the
        // map rather than being appended to the URL.
        args.put("args.uid", AuroVSDK.getInstance((Application) context.getApplicationContext()).getuid());
        args.put("args.com", AuroVSDK.getInstance((Application) context.getApplicationContext()).getCom());

        String url = Prefs.apiHost() + "/open/api/v1/country/list" + SignUtil.buildQuery(context, args);
        Logger.log(TAG, "API REQUEST: " + url);
        OkHttpClient client = createClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            throw new SDKErrorException("109");
        }
        // The response is closed before throwing so the connection is released; on the successful
        // path string() reads and closes the body.
        if (response == null || !response.isSuccessful()) {
            if (response != null) {
                response.close();
            }
            throw new SDKErrorException("105");
        }
        String body = null;
        try {
            body = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKErrorException("109");
        }
        if (ReportConstants.logs) {
            Logger.log(TAG, "RESPONSE: " + body);
        }
        List<Country> countryList = new ArrayList<>();
        JSONObject result = null;
        try {
            result = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new SDKErrorException("105");
        }
        try {
            // A missing msg or code key throws JSONException, which the catch below turns into
            // 105.
            if (!"OK".equals(result.getString("msg"))) {
                throw new SDKErrorException(result.getString("code"));
            }
            JSONArray data = result.getJSONArray("data");
            // getJSONArray throws rather than returning null, so a missing data key ends as 105,
            // while an empty array ends as 101.
            if (data == null || data.length() == 0) {
                throw new SDKErrorException("101");
            }
            for (int i = 0; i < data.length(); ++i) {
                JSONObject item = data.getJSONObject(i);
                Country country = new Country();
                // optString yields an empty string for missing keys, so no field is null. LV0 and
                // LV1 default to 0 when absent.
                country.country = item.optString("country").toLowerCase();
                country.countryCode = item.optString("countryCode").toLowerCase();
                country.freeProxyNum = item.optInt("LV0", 0);
                country.vipProxyNum = item.optInt("LV1", 0);
                country.lat = item.optString("lat").toLowerCase();
                country.lng = item.optString("lng").toLowerCase();
                countryList.add(country);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new SDKErrorException("105");
        }
        return countryList;
    }

    /**
     * Same checks, request handling, error codes and parsing as fetchCountries, but against the
     * server list endpoint with no country filter. Each entry becomes a Proxy whose level defaults
     * to 0.
     */
    public List<Proxy> fetchServers() throws SDKErrorException {

        if (!isNetworkAvailable(context)) {
            throw new SDKErrorException("108");
        }
        if (EnvironmentCheck.isRestricted()) {
            throw new SDKErrorException("110");
        }
        Map<String, Object> args = new HashMap<>();
        args.put("args.uid", AuroVSDK.getInstance((Application) context.getApplicationContext()).getuid());
        args.put("args.com", AuroVSDK.getInstance((Application) context.getApplicationContext()).getCom());

        String url = Prefs.apiHost() + "/open/api/v1/server/list" + SignUtil.buildQuery(context, args);
        Logger.log(TAG, "API REQUEST: " + url);
        OkHttpClient client = createClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            throw new SDKErrorException("109");
        }
        if (response == null || !response.isSuccessful()) {
            if (response != null) {
                response.close();
            }
            throw new SDKErrorException("105");
        }
        String body = null;
        try {
            body = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKErrorException("109");
        }
        if (ReportConstants.logs) {
            Logger.log(TAG, "RESPONSE: " + body);
        }
        List<Proxy> proxies = new ArrayList<>();
        JSONObject result = null;
        try {
            result = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new SDKErrorException("105");
        }
        try {
            if (!"OK".equals(result.getString("msg"))) {
                throw new SDKErrorException(result.getString("code"));
            }
            JSONArray data = result.getJSONArray("data");
            if (data == null || data.length() == 0) {
                throw new SDKErrorException("101");
            }
            for (int i = 0; i < data.length(); ++i) {
                JSONObject item = data.getJSONObject(i);
                Proxy proxy = new Proxy();
                proxy.country = item.optString("country").toLowerCase();
                proxy.city = item.optString("city").toLowerCase();
                proxy.countryCode = item.optString("countryCode").toLowerCase();
                proxy.ip = item.optString("ip").toLowerCase();
                // Unlike country, city, countryCode and ip, the coordinates keep their original
                // case.
                proxy.lat = item.optString("lat");
                proxy.lng = item.optString("lng");
                proxy.level = item.optInt("level", 0);
                proxies.add(proxy);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new SDKErrorException("105");
        }
        return proxies;
    }

    /**
     * Identical to fetchServers except that the country's name and code are added as args.cn and
     * args.cc on the same endpoint. A null country throws NullPointerException after the network
     * and restriction checks but before any request.
     */
    public List<Proxy> fetchServersFor(Country country) throws SDKErrorException {
        if (!isNetworkAvailable(context)) {
            throw new SDKErrorException("108");
        }
        if (EnvironmentCheck.isRestricted()) {
            throw new SDKErrorException("110");
        }
        Map<String, Object> args = new HashMap<>();
        args.put("args.uid", AuroVSDK.getInstance((Application) context.getApplicationContext()).getuid());
        args.put("args.com", AuroVSDK.getInstance((Application) context.getApplicationContext()).getCom());
        args.put("args.cn", country.country);
        args.put("args.cc", country.countryCode);


        String url = Prefs.apiHost() + "/open/api/v1/server/list" + SignUtil.buildQuery(context, args);
        Logger.log(TAG, "API REQUEST: " + url);
        OkHttpClient client = createClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            throw new SDKErrorException("109");
        }
        if (response == null || !response.isSuccessful()) {
            if (response != null) {
                response.close();
            }
            throw new SDKErrorException("105");
        }
        String body = null;
        try {
            body = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKErrorException("109");
        }
        if (ReportConstants.logs) {
            Logger.log(TAG, "RESPONSE: " + body);
        }
        List<Proxy> proxies = new ArrayList<>();
        JSONObject result = null;
        try {
            result = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new SDKErrorException("105");
        }
        try {
            if (!"OK".equals(result.getString("msg"))) {
                throw new SDKErrorException(result.getString("code"));
            }
            JSONArray data = result.getJSONArray("data");
            if (data == null || data.length() == 0) {
                throw new SDKErrorException("101");
            }
            for (int i = 0; i < data.length(); ++i) {
                JSONObject item = data.getJSONObject(i);
                Proxy proxy = new Proxy();
                proxy.country = item.optString("country").toLowerCase();
                proxy.city = item.optString("city").toLowerCase();
                proxy.countryCode = item.optString("countryCode").toLowerCase();
                proxy.ip = item.optString("ip").toLowerCase();
                proxy.lat = item.optString("lat");
                proxy.lng = item.optString("lng");
                proxy.level = item.optInt("level", 0);
                proxies.add(proxy);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new SDKErrorException("105");
        }
        return proxies;
    }

    // Re-arms the connectivity check; after three failed checks the service is stopped.
    public final synchronized void setmTimer() {
        Logger.log(TAG, "setmTimer" + retryCount);
        // Cancelling the old Timer discards its pending check. When this runs inside that timer's
        // own task, java.util.Timer lets the running task finish first.
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
                Logger.log(TAG, e.getMessage());

            }

        }
        timer = null;
        timer = new Timer();
        // Each call schedules a single check 55 seconds out. Because trafficUpdated calls this on
        // every update, the check keeps being pushed back and only runs after 55 seconds with no
        // traffic update or other re-arm.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.log(TAG, "timer.start" + retryCount);
                try {
                    // measureDelay returns -1 for a failed probe. Starting from retryCount 0,
                    // failures raise the count to 1, 2 and 3, re-arming each time, and the fourth
                    // consecutive failure reaches the stop branch. A success resets the count and
                    // re-arms.
                    long test = new LatencyTester().measureDelay(context, Prefs.apiHost());
                    Logger.log(TAG, "timer:" + test);
                    if (test == -1) {
                        if (retryCount >= 3) {
                            Logger.log(TAG, "stop2");
                            if (callBack != null) {
                                // The stop branch dereferences proxy, so a connect must have set
                                // it. State 5 carries an empty message here and the exception code
                                // in the catch below.
                                callBack.stateChanged(5, proxy.ip, "");
                                report(ReportConstants.CHANGE_STATE, "5", "");
                            }
                            // The service is stopped without re-arming, so no further checks run
                            // until something calls setmTimer again.
                            ServiceController.INSTANCE.stop();
                        } else {
                            retryCount++;
                            setmTimer();
                        }
                    } else {
                        retryCount = 0;
                        setmTimer();
                    }
                } catch (SDKErrorException e) {
                    // Only codes 108 and 109 count toward the retry limit. Any other code is just
                    // printed and the timer is not re-armed, so checks stop until the next traffic
                    // update.
                    if (e.getMessage().equals("108") || e.getMessage().equals("109")) {
                        Logger.log(TAG, e.getMessage());
                        if (retryCount >= 3) {
                            if (callBack != null) {
                                callBack.stateChanged(5, proxy.ip, e.getMessage());
                                report(ReportConstants.CHANGE_STATE, "5", e.getMessage());
                            }
                            ServiceController.INSTANCE.stop();
                        } else {
                            retryCount++;
                            setmTimer();
                        }
                    }
                    e.printStackTrace();
                }
            }
        }, 55000);
    }


    /**
     * Registered with the service binder in onServiceConnected and returned from
     * getServiceCallback, so all service events for this controller pass through here.
     */
    public TrafficMonitor.Stub trafficListener = new TrafficMonitor.Stub() {
        @Override
        public void trafficUpdated(long current, long total, long in, long out, long diff) {
            // Forwards every value except current, then re-arms the watchdog, which keeps it from
            // firing while traffic keeps flowing.
            if (callBack != null) {
                callBack.trafficUpdated(total, in, out, diff);
            }
            setmTimer();
        }

        @Override
        public void trafficPersisted(long unused) throws RemoteException {
        }

        @Override
        public void stateChanged(final int state, String profileName, String message) {
            Logger.log(TAG, "state:" + state + ",profile:" + profileName);
            if (callBack != null) {
                callBack.stateChanged(state, profileName, message);
            }
            // Recorded after forwarding, so the delayed check below sees the newest state.
            VpnController.this.state = state;
            // State 2 triggers a connected report. After 1 second on the main handler, a worker
            // thread probes latency and retries once on -1. It reports only if a probe succeeded
            // and the state is still 2, so a quick drop or two failed probes send nothing.
            if (state == 2) {
                MainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The probe runs on its own thread; the main handler only supplies the
                        // delay.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                long test = -1;
                                try {
                                    test = new LatencyTester().measureDelay(context, Prefs.apiHost());
                                    if (test == -1) {
                                        test = new LatencyTester().measureDelay(context, Prefs.apiHost());
                                    }
                                    Logger.log(TAG, "report delay:" + test);
                                } catch (SDKErrorException e) {
                                    e.printStackTrace();
                                }
                                if (test != -1 && VpnController.this.state == 2) {
                                    report(ReportConstants.CONNECTED, VpnController.this.state + "", "0");
                                }
                            }
                        }).start();
                    }
                }, 1000);
            }
            // States 4 and above with a non-empty message are reported whether or not a callback
            // is registered.
            if (state >= 4 && message != null && !message.equals("")) {
                report(ReportConstants.CHANGE_STATE, state + "", message);
            }
        }
    };


    /**
     * Returns right after enqueueing; the outcome arrives only through callBack states. It throws
     * 108 synchronously when offline, before proxy is stored. The intend request uses the caller's
     * connect and read timeouts in seconds.
     */
    public void connectWithTimeouts(final Proxy proxy, final boolean stopTraffic, int connectTimeout, int readTimeout) throws SDKErrorException {
        if (!isNetworkAvailable(context)) {
            throw new SDKErrorException("108");
        }
        // Stored before the request so the watchdog, state reports and cancelConnection all refer
        // to this server, even if the request later fails.
        this.proxy = proxy;
        // State 0 and the start report go out before the request; with no callback, neither is
        // sent.
        if (callBack != null) {
            callBack.stateChanged(0, proxy.ip, "");
            report(ReportConstants.CONNECT_START, "0", "0");
        }
        Logger.log(TAG, "API Connext ");
        Map<String, Object> args = new HashMap<>();
        args.put("args.ip", proxy.ip);
        args.put("args.code", proxy.countryCode);
        args.put("args.uid", AuroVSDK.getInstance((Application) context.getApplicationContext()).getuid());
        args.put("args.com", AuroVSDK.getInstance((Application) context.getApplicationContext()).getCom());
        String url = Prefs.apiHost() + "/open/api/v1/server/connect/intend" + SignUtil.buildQuery(context, args);
        Logger.log(TAG, "API REQUEST: " + url);
        OkHttpClient client = createClientWithTimeouts(connectTimeout, readTimeout);
        Request request = new Request.Builder()
                .url(url)
                .build();
        // Each failure path reports state 4 then 6 to the callback and a state-6 report to the
        // server; only the message differs. It is 105 for transport or HTTP errors, the exception
        // message for bad JSON, and the server's code when msg is not OK.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    // Non-2xx responses are routed into onFailure so they report like a transport
                    // error; for example, HTTP 500 yields states 4 and 6 with message 105.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                JSONObject result = null;
                try {
                    // string() reads and closes the body, so this path needs no explicit close.
                    result = new JSONObject(response.body().string());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.stateChanged(4, proxy.ip, e.getMessage());
                        callBack.stateChanged(6, proxy.ip, e.getMessage());
                        report(ReportConstants.CHANGE_STATE, "6", e.getMessage());
                    }
                    return;
                }
                Logger.log(TAG, "RESPONSE:" + result);
                try {
                    if (!"OK".equals(result.getString("msg"))) {
                        Logger.log(TAG, result.getString("msg"));
                        if (callBack != null) {
                            callBack.stateChanged(4, proxy.ip, result.getString("code"));
                            callBack.stateChanged(6, proxy.ip, result.getString("code"));
                            report(ReportConstants.CHANGE_STATE, "6", result.getString("code"));
                        }
                    } else {
                        // A missing data object becomes code 103 and is handled by the catch below
                        // like any other failure.
                        JSONObject info = result.optJSONObject("data");
                        if (info == null) {
                            throw new SDKErrorException("103");
                        }
                        // The profile store is emptied first so the newly saved config is the only
                        // profile, and its id is then selected.
                        ProfileStore.INSTANCE.clear();
                        ProfileConfig config = new ProfileConfig();
                        Logger.log(TAG, context.getPackageName());
                        // With stopTraffic false, per-app mode is on and only this app's package
                        // plus one further fixed package, separated by a newline, are listed. With
                        // true, per-app mode is off, so the profile is not limited to listed
                        // packages.
                        if (!stopTraffic) {
                            config.setBypass(false);
                            config.setPerAppProxy(true);
                            config.setPerAppPackages(context.getPackageName() + "\ncom.parallel.spaces.multi.accounts.app.arm32");
                        } else {
                            config.setBypass(false);
                            config.setPerAppProxy(false);
                        }
                        config.setHost(proxy.ip);
                        // port and password are kept in fields because cancelConnection sends them
                        // back.
                        port = info.getInt("port");
                        config.setPort(port);
                        password = info.getString("password");
                        Logger.log(TAG, "port:" + port);
                        config.setEncryptMethod(info.getString("encrypt"));
                        config.setPassword(password);
                        config.setCity(proxy.city);
                        config.setCountry(proxy.country);
                        ProfileStore.INSTANCE.save(config);
                        NotifierHub.INSTANCE.select(config.getId());
                        // Products come from info.suber.packets at the top level of the response,
                        // not from data. If that path is missing, JSONException is thrown after
                        // the profile has already been saved and selected, and the service is not
                        // started.
                        JSONArray packets = result.getJSONObject("info").getJSONObject("suber").getJSONArray("packets");
                        // Refreshes usedTraffic and expireTime, using the response's time field as
                        // the server clock.
                        parseProductArray(packets, result.getLong("time"));
                        // Host connect, service start and watchdog arming happen in this order,
                        // and only after all parsing has succeeded.
                        getHost().connect();
                        ServiceController.INSTANCE.start();
                        setmTimer();
                    }
                } catch (JSONException | SQLException | SDKErrorException e) {
                    if (callBack != null) {
                        callBack.stateChanged(4, proxy.ip, e.getMessage());
                        callBack.stateChanged(6, proxy.ip, e.getMessage());
                        report(ReportConstants.CHANGE_STATE, "6", e.getMessage());
                    }

                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (callBack != null) {
                    callBack.stateChanged(4, proxy.ip, "105");
                    callBack.stateChanged(6, proxy.ip, "105");
                    report(ReportConstants.CHANGE_STATE, "6", "105");
                }
            }
        });
    }

    /**
     * Same flow, failure reporting and profile handling as connectWithTimeouts, but the intend
     * request uses createClient's 20 second connect and 30 second read timeouts.
     */
    public void connect(final Proxy proxy, final boolean stopTraffic) throws SDKErrorException {
        if (!isNetworkAvailable(context)) {
            throw new SDKErrorException("108");
        }
        this.proxy = proxy;
        if (callBack != null) {
            callBack.stateChanged(0, proxy.ip, "");
            report(ReportConstants.CONNECT_START, "0", "0");
        }
        Logger.log(TAG, "API Connext ");
        Map<String, Object> args = new HashMap<>();
        args.put("args.ip", proxy.ip);
        args.put("args.code", proxy.countryCode);
        args.put("args.uid", AuroVSDK.getInstance((Application) context.getApplicationContext()).getuid());
        args.put("args.com", AuroVSDK.getInstance((Application) context.getApplicationContext()).getCom());
        String url = Prefs.apiHost() + "/open/api/v1/server/connect/intend" + SignUtil.buildQuery(context, args);
        Logger.log(TAG, "API REQUEST: " + url);
        OkHttpClient client = createClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                JSONObject result = null;
                try {
                    result = new JSONObject(response.body().string());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.stateChanged(4, proxy.ip, e.getMessage());
                        callBack.stateChanged(6, proxy.ip, e.getMessage());
                        report(ReportConstants.CHANGE_STATE, "6", e.getMessage());
                    }
                    return;
                }
                Logger.log(TAG, "RESPONSE:" + result);
                try {
                    if (!"OK".equals(result.getString("msg"))) {
                        Logger.log(TAG, result.getString("msg"));
                        if (callBack != null) {
                            callBack.stateChanged(4, proxy.ip, result.getString("code"));
                            callBack.stateChanged(6, proxy.ip, result.getString("code"));
                            report(ReportConstants.CHANGE_STATE, "6", result.getString("code"));
                        }

                    } else {
                        JSONObject info = result.optJSONObject("data");
                        if (info == null) {
                            throw new SDKErrorException("103");
                        }
                        ProfileStore.INSTANCE.clear();
                        ProfileConfig config = new ProfileConfig();
                        Logger.log(TAG, context.getPackageName());
                        if (!stopTraffic) {
                            config.setBypass(false);
                            config.setPerAppProxy(true);
                            config.setPerAppPackages(context.getPackageName() + "\ncom.parallel.spaces.multi.accounts.app.arm32");
                        } else {
                            config.setBypass(false);
                            config.setPerAppProxy(false);
                        }
                        config.setHost(proxy.ip);
                        port = info.getInt("port");
                        config.setPort(port);
                        password = info.getString("password");
                        Logger.log(TAG, "port:" + port);
                        config.setEncryptMethod(info.getString("encrypt"));
                        config.setPassword(password);
                        config.setCity(proxy.city);
                        config.setCountry(proxy.country);
                        ProfileStore.INSTANCE.save(config);
                        NotifierHub.INSTANCE.select(config.getId());
                        JSONArray packets = result.getJSONObject("info").getJSONObject("suber").getJSONArray("packets");
                        parseProductArray(packets, result.getLong("time"));
                        getHost().connect();
                        ServiceController.INSTANCE.start();
                        setmTimer();
                    }
                } catch (JSONException | SQLException | SDKErrorException e) {
                    if (callBack != null) {
                        callBack.stateChanged(4, proxy.ip, e.getMessage());
                        callBack.stateChanged(6, proxy.ip, e.getMessage());
                        report(ReportConstants.CHANGE_STATE, "6", e.getMessage());
                    }

                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (callBack != null) {
                    callBack.stateChanged(4, proxy.ip, "105");
                    callBack.stateChanged(6, proxy.ip, "105");
                    report(ReportConstants.CHANGE_STATE, "6", "105");
                }
            }
        });
    }

    /**
     * Stops the service before checking the network, so the local tunnel goes down even when
     * offline; 108 is thrown afterwards. The server is then told about the cancellation
     * asynchronously, and nothing is reported back to the caller.
     */
    public void cancelConnection() throws SDKErrorException {
        ServiceController.INSTANCE.stop();
        if (!isNetworkAvailable(context)) {
            throw new SDKErrorException("108");
        }
        Logger.log(TAG, "API Connext ");
        Map<String, Object> args = new HashMap<>();
        Proxy proxy = this.proxy;
        long ts = System.currentTimeMillis();
        String timeStamp = String.valueOf(ts);
        // Before any successful connect, password is still null, so the method returns quietly
        // after stopping the service.
        if (proxy == null || password == null || proxy.ip == null) {
            return;
        }
        args.put("args.ip", proxy.ip);
        args.put("args.code", proxy.countryCode);
        args.put("args.password", password);
        // The form below repeats every key of this map, including the same timestamp, plus the
        // _sign value computed from it. Here port is an int; in the form it is a string.
        args.put("args.port", port);
        args.put("args.uid", AuroVSDK.getInstance((Application) context.getApplicationContext()).getuid());
        args.put("args.com", AuroVSDK.getInstance((Application) context.getApplicationContext()).getCom());

        args.put("args.ts", timeStamp);
        FormBody requestBody = new FormBody.Builder()
                .add("_sign", SignUtil.sign(context, args))
                .add("args.ip", proxy.ip)
                .add("args.code", proxy.countryCode)
                .add("args.password", password)
                .add("args.port", String.valueOf(port))
                .add("args.uid", AuroVSDK.getInstance((Application) context.getApplicationContext()).getuid())
                .add("args.com", AuroVSDK.getInstance((Application) context.getApplicationContext()).getCom())
                .add("args.ts", timeStamp)
                .build();
        String url = Prefs.apiHost() + "/open/api/v1/server/connect/cancel";
        Logger.log(TAG, "API REQUEST: " + url);
        OkHttpClient client = createClient();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // Fire-and-forget: the response is closed unread and failures are ignored.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    /**
     * Unlike the fetch methods above, errors while reading the body or parsing JSON propagate as
     * raw IOException or JSONException. A non-OK msg always becomes 107 rather than the server's
     * code.
     */
    public List<Product> fetchPackets(int state) throws IOException, SDKErrorException, JSONException {
        if (!isNetworkAvailable(context)) {
            throw new SDKErrorException("108");
        }
        if (EnvironmentCheck.isRestricted()) {
            throw new SDKErrorException("110");
        }
        Map<String, Object> args = new HashMap<>();
        args.put("args.uid", AuroVSDK.getInstance((Application) context.getApplicationContext()).getuid());
        args.put("args.com", AuroVSDK.getInstance((Application) context.getApplicationContext()).getCom());
        args.put("args.state", String.valueOf(state));
        String url = Prefs.apiHost() + "/open/api/v1/suber/packet/list" + SignUtil.buildQuery(context, args);
        Logger.log(TAG, "API REQUEST: " + url);
        OkHttpClient client = createClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            throw new SDKErrorException("109");
        }

        if (response == null || !response.isSuccessful()) {
            if (response != null) {
                response.close();
            }
            throw new SDKErrorException("105");
        }
        String body = response.body().string();
        if (ReportConstants.logs) {
            Logger.log(TAG, "RESPONSE: " + body);
        }
        JSONObject result = new JSONObject(body);
        if (!"OK".equals(result.getString("msg"))) {
            throw new SDKErrorException("107");
        }
        JSONArray data = result.getJSONArray("data");
        // An empty list sets both totals to 0 and persists them before 101 is thrown, so storage
        // reflects the empty state.
        if (data == null || data.length() == 0) {
            expireTime = 0;
            usedTraffic = 0;
            TrafficStore.getInstance(context).saveTraffic(usedTraffic);
            TrafficStore.getInstance(context).saveExpireTime(expireTime);
            throw new SDKErrorException("101");
        }
        // Products are read from data here, whereas the connect paths read them from
        // info.suber.packets.
        return parseProductArray(data, result.getLong("time"));
    }



    /**
     * Rebuilds usedTraffic and expireTime from scratch on each call and persists both. Type 1
     * items are traffic products: their _amount values are summed into usedTraffic and their times
     * are set to -1. Every other type needs startTime and dueTime, throwing JSONException if
     * either is missing, and expireTime keeps the largest dueTime.
     */
    public final List<Product> parseProductArray(JSONArray array, long time) throws JSONException {
        usedTraffic = 0;
        expireTime = 0;
        List<Product> products = new ArrayList<>();
        // A null or empty array returns here with both fields zeroed in memory but storage
        // unchanged, since the saves below are skipped.
        if (array == null || array.length() == 0) return products;
        for (int i = 0; i < array.length(); ++i) {
            JSONObject item = array.getJSONObject(i);
            Product product = new Product();
            product.id = item.optInt("pid");
            product.name = item.optString("product").toLowerCase();
            product.state = item.optInt("state");
            product.type = item.optInt("type");
            if (product.type == 1) {
                product.total = item.optLong("amount");
                product.amount = item.optLong("_amount");
                product.startTime = -1;
                product.dueTime = -1;
                usedTraffic += product.amount;
                products.add(product);
            } else {
                product.startTime = item.getLong("startTime");
                product.dueTime = item.getLong("dueTime");
                if (expireTime < product.dueTime) {
                    expireTime = product.dueTime;
                }
                products.add(product);
            }
        }
        // Convert the server expiry into the elapsed-realtime clock.
        expireTime = expireTime - time + SystemClock.elapsedRealtime();
        // Worked example for the conversion above: dueTime 1,000,000, server time 400,000 and
        // elapsedRealtime 50,000 give 650,000. With only type 1 items, expireTime was 0, so the
        // stored value is elapsedRealtime minus time.
        TrafficStore.getInstance(context).saveTraffic(usedTraffic);
        TrafficStore.getInstance(context).saveExpireTime(expireTime);
        return products;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean listenForDeath() {
        return false;
    }

    @Override
    public void onServiceConnected(ServiceBinder binder) {
        try {
            binder.registerCallback(trafficListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public TrafficMonitor getServiceCallback() {
        return trafficListener;
    }

    @Override
    public void onServiceDisconnected() {
    }

    /**
     * Delegates to the interface's default host lookup; the connect paths and binderDied call it
     * each time rather than caching the host.
     */
    @Override
    public VpnHost getHost() {
        return VpnHost.Callback.DefaultImpls.getHost(this);
    }

    @Override
    public void binderDied() {
        // Runs on the service handler: disconnect, reset through SystemHelper, then connect again,
        // in that order.
        ServiceController.INSTANCE.getHandler().post(new Runnable() {
            @Override
            public void run() {
                getHost().disconnect();
                SystemHelper.INSTANCE.reset();
                getHost().connect();
            }
        });
    }

    /**
     * True only when an active network exists and reports itself available; a null active network
     * yields false.
     */
    public final boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

}
