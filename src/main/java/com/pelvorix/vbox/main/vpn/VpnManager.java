/*
 * Keeps one process-wide VPN SDK session and turns the SDK's proxy list into an ordered list of
 * ProxyItem nodes for the UI. init reads stored user coordinates and a probe count, then a worker
 * thread fetches countries, orders them by distance from the user (or shuffles them when no
 * coordinates are stored), and collects proxies in that country order. buildProxyNodes probes
 * delays for the leading proxies, marks the first node selected, sets ready, refreshes the stored
 * data usage and posts autoConnect to the main thread. The UI drives it through EventBus ProxyItem
 * events named connect, disconnect, getdata and autoconnect, and gets replies and state changes
 * back as InviteInfo posts. The SDK callback writes the static state that autoConnect and
 * handleEvent read, and init must run before any connect or disconnect because it sets app and
 * vsdk.
 */
package com.pelvorix.vbox.main.vpn;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.ExecutorHelper;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.pelvorix.vbox.main.util.DistanceUtils;
import com.pelvorix.vbox.main.util.PrefStore;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.threadpool.Priority;
import com.pelvorix.vbox.main.util.threadpool.TaskExecutor;
import com.pelvorix.vbox.main.util.threadpool.ThreadType;
import com.pelvorix.vbox.main.util.l1.task.PriorityRunnable;
import com.bellevo.ui.statistics.ReportService;
import com.caltavik.auro.vsdk.AuroVSDK;
import com.caltavik.auro.vsdk.Exception.SDKErrorException;
import com.caltavik.auro.vsdk.listener.ServiceCallBack;
import com.caltavik.auro.vsdk.vpn.Country;
import com.caltavik.auro.vsdk.vpn.Product;
import com.caltavik.auro.vsdk.vpn.Proxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class VpnManager {
    /**
     * Declared volatile so the double-checked locking in getInstance cannot hand another thread a
     * partly constructed instance.
     */
    private static volatile VpnManager instance;
    private final static String tag = "VpnService";
    /**
     * Last connection state written by the SDK callback; it stays -1 until the first callback
     * arrives.
     */
    public static int state = -1;

    /**
     * Node list handed to the UI; each build refills it in place with clear and addAll rather than
     * replacing the reference.
     */
    private List<ProxyItem> nodes = new ArrayList<>();
    /**
     * Per-country counter whose value becomes each node's ping; every build clears it first, so
     * numbering restarts on each rebuild.
     */
    private HashMap<String, Integer> countryCounts = new HashMap<>();
    /**
     * Stays false until a node list has been built; getdata replies with an empty list while it is
     * false.
     */
    private volatile boolean ready = false;

    private AuroVSDK vsdk;
    private Application app;
    private List<CountryLatency> countries = new ArrayList<>();
    /**
     * Proxies in country-distance order, filled by sortProxiesByDistance and passed to
     * buildProxyNodes.
     */
    private List<Proxy> sortedProxies = new ArrayList<>();

    private long lastConnectTime;

    /**
     * Number of leading proxies whose delay is probed; defaults to 10 and is replaced in init by
     * the stored country_size value.
     */
    private int countrySize = 10;

    /**
     * The unsynchronized null check skips the lock once the instance exists, and the second check
     * inside the lock stops two racing threads from each creating one.
     */
    public static VpnManager getInstance() {
        if (instance == null) {
            synchronized (VpnManager.class) {
                if (instance == null) {
                    instance = new VpnManager();
                }
            }
        }

        return instance;
    }

    /**
     * Builds nodes on a worker thread straight from the SDK order, probing every proxy's delay and
     * sorting the whole list by delay before posting an auto-connect for the first node.
     */
    private void loadProxyList() {
        TaskExecutor.getInstance().execute(new PriorityRunnable(Priority.NORMAL) {
            @Override
            public void run() {

                try {
                    List<Proxy> mProxyList = vsdk.getProxyList();
                    EsLog.debug(tag, "mProxyList===" + mProxyList.size());
                    if (mProxyList == null || mProxyList.isEmpty()) {
                        return;
                    }

                    List<ProxyItem> nodeList = new ArrayList<>();
                    long proxyDelay;
                    resetCountryCounts(countryCounts);
                    for (int i = 0; i < mProxyList.size(); i++) {
                        Proxy proxy = mProxyList.get(i);
                        ProxyItem node = new ProxyItem();
                        node.setProxy(proxy);
                        // A failed delay probe is only printed, so the node keeps delay 0.
                        proxyDelay = 0;
                        try {
                            proxyDelay = vsdk.getProxyDelay(proxy);
                        } catch (SDKErrorException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        node.setDelay(proxyDelay);

                        String countryCode = proxy.countryCode;
                        int size = 0;
                        // Counts zero-based within a country: the first US proxy stores 0, the
                        // next reads 0 and stores 1, the third stores 2.
                        if (countryCounts.containsKey(countryCode)) {
                            size = countryCounts.get(countryCode);
                            size = size + 1;
                        }
                        EsLog.debug(tag, "proxy.country===" + proxy.country + "countrysize===" + size + "====proxyDelay===" + proxyDelay + "ip=====" + proxy.ip);
                        countryCounts.put(countryCode, size);
                        node.setPing(size);

                        nodeList.add(node);
                    }

                    nodes.clear();
                    nodes.addAll(nodeList);
                    try {
                        // Orders nodes by ascending delay, so probes that failed and kept delay 0
                        // come ahead of measured nodes.
                        Collections.sort(nodes, (node1, node2) -> {
                            long ms = node1.getDelay() - node2.getDelay();
                            if (ms > 0) {
                                return 1;
                            }
                            return -1;
                        });
                    } catch (Exception ex) {

                    }


                    if (nodes != null && nodes.size() > 0) {
                        nodes.get(0).setSelected(true);
                    }


                    ready = true;
                    // autoConnect can show a Toast, so it runs through a main-thread post instead
                    // of on this worker.
                    CommonUtils.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nodes != null && nodes.size() > 0) {
                                autoConnect(nodes.get(0).getProxy());
                            }
                        }
                    });
                } catch (SDKErrorException e) {
                    EsLog.debug(tag, e.toString());
                    e.printStackTrace();
                }

            }
        }, ThreadType.NORMAL_THREAD);

    }

    /**
     * Runs on the caller's thread and blocks on the SDK call. It sums amount over all products and
     * stores the total both formatted (VPN_REMAIN) and raw (VPN_REMAIN_LONG). On any caught error
     * it logs and leaves the stored values unchanged.
     */
    private void updateDataUsage() {
        try {
            List<Product> productList = vsdk.getDataUsage();
            long amount = 0L;
            for (int i = 0; i < productList.size(); i++) {
                Product product = productList.get(i);
                amount += product.amount;
                EsLog.debug(tag, "productmsg===" + product.toString());
            }
            String remainSize = CommonUtils.formatFileSize(amount);
            PrefsManager.getPrefs().put("VPN_REMAIN", remainSize);
            PrefsManager.getPrefs().put("VPN_REMAIN_LONG", amount);

        } catch (JSONException e) {
            EsLog.debug(tag, e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            EsLog.debug(tag, e.toString());
            e.printStackTrace();
        } catch (SDKErrorException e) {
            EsLog.debug(tag, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Runs updateDataUsage on a TaskExecutor worker so init does not wait on the SDK.
     */
    private void scheduleDataUsageUpdate() {
        TaskExecutor.getInstance().execute(new PriorityRunnable(Priority.NORMAL) {
            @Override
            public void run() {
                updateDataUsage();
            }
        }, ThreadType.NORMAL_THREAD);
    }


    /**
     * Starts two background tasks that do not wait for each other: the distance sort with node
     * build, and a data-usage refresh. buildProxyNodes also calls updateDataUsage itself, so the
     * amount autoConnect reads does not depend on which task finishes first.
     */
    public void init() {
        app = ESApplication.getInstance();
        vsdk = AuroVSDK.getInstance(app);
        EventBusUtils.register2(this);

        PrefStore prefs1 = new PrefStore(app, "vpn_magic_private");
        // Empty stored coordinates make sortProxiesByDistance shuffle the countries instead of
        // measuring distances.
        String lat = (String) prefs1.get("KEY_LOCAL_COUNTRY_NET_LAT", "");
        String lon = (String) prefs1.get("KEY_LOCAL_COUNTRY_NET_LON", "");
        // The stored country_size sets how many proxies buildProxyNodes probes; 10 is used when
        // nothing is stored.
        countrySize = app.getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE).getInt("country_size",10);

        sortProxiesByDistance(lat,lon,countrySize);

        scheduleDataUsageUpdate();
    }

    /**
     * Does nothing unless VPN_AUTO_LINK is true; once it is, the vpn_auto_link event is reported
     * before any of the blocking checks below.
     */
    private void autoConnect(Proxy proxy) {
        if (PrefsManager.getPrefs().getBoolean("VPN_AUTO_LINK", false)) {
            ReportService.reportEvent("vpn_auto_link", "1");

            long remainSize = PrefsManager.getPrefs().getLong("VPN_REMAIN_LONG", 0);
            boolean subsucc = PrefsManager.getPrefs().getBoolean("VPNSUBSUCCESS", false);
            // The remaining data amount comes from VPN_REMAIN_LONG, which updateDataUsage writes
            // before the node build posts auto-connect. If no value is stored, the default 0
            // blocks auto-connect unless VPNSUBSUCCESS is set.
            if (remainSize <= 0 && !subsucc) {
                Toast.makeText(app, app.getResources().getString(R.string.vpn_flow_insufficient), Toast.LENGTH_SHORT).show();
                return;
            }

            // Returns while a state from 0 to 3 is recorded. With state -1 (no callback yet) or 4
            // and above it connects; for example, state 2 returns and state 5 connects.
            if (state != -1 && state < 4) {
                return;
            }

            connect(proxy);
        }
    }

    /**
     * Moves the SDK lookup, preference reads and task scheduling in init onto an ExecutorHelper
     * thread.
     */
    public void initInBackground() {
        ExecutorHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void resetCountryCounts(HashMap<String, Integer> countryCounts) {
        countryCounts.clear();
    }

    /**
     * Installed on the SDK by connect just before each connection attempt.
     */
    private ServiceCallBack callBack = new ServiceCallBack() {

        @Override
        public void stateChanged(int state, final String ip, final String errMsg) {
            EsLog.debug(tag, "state: " + state + ", ip: " + ip + ", msg: " + errMsg);
            // Toasts and event reports are posted to the main thread, but the static state and
            // EventBus post below run at once on the callback thread, so subscribers can see a new
            // state before its Toast appears.
            ExecutorHelper.getInstance().postMain(new Runnable() {
                @Override
                public void run() {
                    // Only state 2 counts as success; every other state is reported as a failure
                    // together with its state value and errMsg.
                    if (state == 2) {
                        Toast.makeText(app, app.getResources().getString(R.string.vpn_link_success), Toast.LENGTH_SHORT).show();
                        ReportService.reportEvent("vpn_connect_succ");
                    } else {
                        ReportService.reportEvent("vpn_connect_fail", state + " " + errMsg);

                    }
                    if (!TextUtils.isEmpty(errMsg)) {

                        // Only these three errMsg values show a Toast; any other non-empty message
                        // is reported but shows nothing.
                        if (errMsg.equals("105")) {
                            Toast.makeText(app, app.getResources().getString(R.string.vpn_vip_connect_timeout), Toast.LENGTH_SHORT).show();

                        } else if (errMsg.equals("108") || errMsg.equals("109")) {
                            Toast.makeText(app, app.getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            });


            VpnManager.state = state;
            // InviteInfo carries the update: name updatestate, status holds the state, and the
            // phone field holds errMsg.
            InviteInfo info = new InviteInfo();
            info.setName("updatestate");
            info.setStatus(state);
            info.setPhone(errMsg);
            EventBusUtils.post2(info);

        }

        @Override
        public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) {
            EsLog.debug(tag, "txRate: " + txRate + ", rxRate: " + rxRate
                    + ", txTotal: " + txTotal + " rxTotal: " + rxTotal);
        }
    };


    /**
     * The network check runs first and shows a Toast when it fails; a null proxy is ignored
     * without a message.
     */
    public void connect(Proxy proxy) {

        if (!CommonUtils.isNetworkAvailable(app)) {
            Toast.makeText(app, app.getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
            return;
        }

        if (proxy != null) {
            try {
                // The callback is set before connect so that state changes from this attempt reach
                // it.
                vsdk.setServiceCallBack(callBack);
                vsdk.connect(proxy);


            } catch (SDKErrorException e) {
                // Matches on the exception text, so any SDK error whose text contains 105 shows
                // the timeout Toast.
                if (e.toString().contains("105")) {
                    Toast.makeText(app, app.getResources().getString(R.string.vpn_vip_connect_timeout), Toast.LENGTH_SHORT).show();

                }
                EsLog.debug(tag, e.toString());
                e.printStackTrace();
            }
        }
    }

    public void disconnect(Proxy proxy) {
        try {
            vsdk.disConnect(proxy);
        } catch (SDKErrorException e) {
            e.printStackTrace();
        }
    }


    /**
     * POSTING mode runs this on whatever thread posted the event, and it dispatches on the event's
     * name.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleEvent(ProxyItem info) {
        if (info == null)
            return;
        String title = info.getName();
        EsLog.debug(tag, "title==" + title);
        if (TextUtils.isEmpty(title))
            return;

        if (title.equals("connect")) {
            Proxy proxy = info.getProxy();
            connect(proxy);
        } else if (title.equals("disconnect")) {
            Proxy proxy = info.getProxy();
            disconnect(proxy);
        } else if (title.equals("getdata")) {
            EsLog.debug(tag, "statusType==" + state + "datas==" + nodes.size());
            InviteInfo mInviteInfo = new InviteInfo();
            mInviteInfo.setStatus(state);
            // While ready is false a fresh empty list is sent, so the UI gets no records before
            // the first build completes.
            if (ready) {
                mInviteInfo.setRecords(nodes);

            } else {
                mInviteInfo.setRecords(new ArrayList<>());
            }

            mInviteInfo.setName("getdata");
            EventBusUtils.post2(mInviteInfo);
        } else if (title.equals("autoconnect")) {
            // Needs a built, non-empty list and a state other than 2; autoConnect then applies its
            // own preference, data and state checks.
            if (ready && nodes != null && nodes.size() > 0 && state != 2) {
                Proxy proxy = nodes.get(0).getProxy();
                autoConnect(proxy);

            }
        }

    }

    /**
     * On a worker thread: fetch countries, order them by distance, group the SDK proxies by that
     * order, then build nodes with the given probe count.
     */
    private void sortProxiesByDistance(final String lat, final String lng, final int size) {
        lastConnectTime = System.currentTimeMillis();

        TaskExecutor.getInstance().execute(new PriorityRunnable(Priority.NORMAL) {
            private double distance;
            private double userLat;
            private double userLng;

            int counter = 0;

            @Override
            public void run() {
                try {
                    List<Country> countryArrayList = vsdk.getCountryList();

                    // Without both coordinates the countries are shuffled, and every distance
                    // below stays 0.
                    if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                        userLat = Double.valueOf(lat);
                        userLng = Double.valueOf(lng);
                        EsLog.debug(tag, userLat + "pp" + userLng);
                    } else {
                        Collections.shuffle(countryArrayList);
                    }

                    List<CountryLatency> cds = new ArrayList<>();
                    for (int i = 0; i < countryArrayList.size(); i++) {
                        Country country = countryArrayList.get(i);
                        CountryLatency countryDistance = new CountryLatency();
                        countryDistance.setCountry(country);
                        // Distance is computed only when both the country and the user have
                        // coordinates; otherwise it is 0, which puts that country first after
                        // sorting.
                        if (!TextUtils.isEmpty(country.lat) && !TextUtils.isEmpty(country.lng) && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                            distance = DistanceUtils.calculateDistance(userLat, userLng, Double.valueOf(country.lat), Double.valueOf(country.lng));

                        } else {
                            distance = 0;
                        }
                        countryDistance.setLatency(distance);
                        cds.add(countryDistance);
                    }


                    countries.clear();
                    countries.addAll(cds);
                } catch (SDKErrorException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // Ascending distance; Collections.sort is stable, so countries with equal
                    // distance (such as all-zero shuffled ones) keep their current order.
                    Collections.sort(countries, (o1, o2) -> {

                        return Double.compare(o1.getLatency(), o2.getLatency());
                    });
                } catch (Exception ex) {

                }

                try {
                    // Groups proxies by country in distance order and keeps SDK order within a
                    // country; proxies whose code matches no listed country are left out.
                    // Countries [DE, US] with proxies [US1, DE1, US2] give [DE1, US1, US2].
                    List<Proxy> mProxyList = vsdk.getProxyList();
                    List<Proxy> sorted = new ArrayList<>();
                    for (int i = 0; i < countries.size(); i++) {
                        Country country = countries.get(i).getCountry();

                        for (int j = 0; j < mProxyList.size(); j++) {
                            Proxy proxy = mProxyList.get(j);
                            if (country.countryCode.equals(proxy.countryCode)) {
                                sorted.add(proxy);
                            }
                        }
                    }

                    sortedProxies.clear();
                    sortedProxies.addAll(sorted);
                    buildProxyNodes(sortedProxies,size);

                } catch (SDKErrorException e) {
                    e.printStackTrace();
                }
            }
        }, ThreadType.NORMAL_THREAD);
    }

    /**
     * Probes the first size proxies, sorts them, appends the rest unmeasured, then publishes the
     * list and triggers auto-connect.
     */
    private void buildProxyNodes(List<Proxy> mProxyList,int size) {
        EsLog.debug(tag, "mProxyList===" + mProxyList.size());
        if (mProxyList == null || mProxyList.isEmpty()) {
            return;
        }

        List<ProxyItem> nodeList = new ArrayList<>();
        long proxyDelay;
        resetCountryCounts(countryCounts);
        // Only the first `size` proxies are probed for their delay; the rest are appended unmeasured.
        for (int i = 0; i < Math.min(size, mProxyList.size()); i++) {
            Proxy proxy = mProxyList.get(i);
            ProxyItem node = new ProxyItem();
            node.setProxy(proxy);
            proxyDelay = 0;
            try {
                proxyDelay = vsdk.getProxyDelay(proxy);
            } catch (SDKErrorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            node.setDelay(proxyDelay);

            String countryCode = proxy.countryCode;
            int countrysize = 0;
            if (countryCounts.containsKey(countryCode)) {
                countrysize = countryCounts.get(countryCode);
                countrysize = countrysize + 1;
            }
            countryCounts.put(countryCode, countrysize);
            node.setPing(countrysize);

            nodeList.add(node);
        }

        // With size 10 and 25 proxies, nodes 0 to 9 are probed and sorted here, and proxies 10 to
        // 24 follow in distance order.
        nodes.clear();
        nodes.addAll(nodeList);

        try {
            // The sort happens before the unprobed tail is added, so those nodes stay at the end
            // in distance order whatever their delay.
            Collections.sort(nodes, ProxyItem.BY_DELAY);
        } catch (Exception ex) {

        }

        // countryCounts carries over from the probed loop, so ping numbering continues within each
        // country across both loops.
        if (mProxyList.size() > size) {
            for (int i = size; i < mProxyList.size(); i++) {
                Proxy proxy = mProxyList.get(i);
                ProxyItem node = new ProxyItem();
                node.setProxy(proxy);
                node.setDelay(0L);
                String countryCode = proxy.countryCode;
                int countrysize = 0;
                if (countryCounts.containsKey(countryCode)) {
                    countrysize = countryCounts.get(countryCode);
                    countrysize = countrysize + 1;
                }
                countryCounts.put(countryCode, countrysize);
                node.setPing(countrysize);

                nodes.add(node);
            }
        }

        // The first node after sorting is the one marked selected and the one auto-connect uses.
        if (nodes != null && nodes.size() > 0) {
            nodes.get(0).setSelected(true);
        }


        // ready is set only after nodes is complete, and updateDataUsage runs on this thread
        // first, so VPN_REMAIN_LONG is refreshed before the posted autoConnect reads it.
        ready = true;
        updateDataUsage();
        CommonUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (nodes != null && nodes.size() > 0) {
                    autoConnect(nodes.get(0).getProxy());
                }
            }
        });
    }
}
