/*
 * Shows a VPN settings screen, with a header of connect, auto-connect and guide controls above a
 * list of proxies, and drives the connection through event-bus messages. Connect, disconnect and
 * data requests go out as ProxyItem events. InviteInfo events come back on the main thread
 * carrying the connection state and, for getdata, a ready-made list. When no list arrives,
 * loadCountries fetches countries and proxies from the VPN SDK on a worker thread and orders them
 * by distance, and buildProxyList probes their delays before posting MSG_UPDATE_LIST to the
 * main-thread handler. connectState, selectedIndex and reconnectAfterDisconnect are shared by
 * click handlers and state events, and stored balance and subscription flags are checked before
 * connecting.
 */
package com.pelvorix.vbox.main.vpn;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.analytics.FirebaseTracker;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.DistanceUtils;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.pelvorix.vbox.main.util.PrefStore;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.threadpool.Priority;
import com.pelvorix.vbox.main.util.threadpool.TaskExecutor;
import com.pelvorix.vbox.main.util.threadpool.ThreadType;
import com.pelvorix.vbox.main.util.l1.task.PriorityRunnable;
import com.pelvorix.vbox.main.widgets.CommonLoadingView;
import com.bellevo.ui.statistics.ReportService;
import com.caltavik.auro.vsdk.AuroVSDK;
import com.caltavik.auro.vsdk.Exception.SDKErrorException;
import com.caltavik.auro.vsdk.vpn.Country;
import com.caltavik.auro.vsdk.vpn.Proxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass. Use the {@link VpnSettingFragment#newInstance} factory method to create an instance of this fragment.
 */
public class VpnSettingFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "VpnSettingFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Message code the worker thread sends once proxyItems is rebuilt; the handler receiving it is
     * the only place the adapter is bound to the list.
     */
    private static final int MSG_UPDATE_LIST = 20;
    private String mParam1;
    private String mParam2;

    /**
     * VPN SDK instance obtained in onCreate; the worker thread uses it for country, proxy and
     * delay queries.
     */
    private AuroVSDK vsdk;
    private CountryAdapter adapter;
    private ListView listView;

    /**
     * Rows shown in the list, in display order; filled either from a getdata event or by
     * buildProxyList on the worker thread, then handed to the adapter on the main thread.
     */
    private List<ProxyItem> proxyItems = new ArrayList<>();
    /**
     * For each country code, the highest ordinal handed out so far in buildProxyList; cleared at
     * the start of each build.
     */
    private HashMap<String, Integer> countryCounts = new HashMap<>();
    /**
     * Proxy last chosen for connecting; it is also attached to the disconnect event.
     */
    private Proxy selectedProxy;
    private Button connectButton;
    private ImageView connectTypeImage;
    private TextView connectTextView, descriptionText;
    private ImageView autoLinkSwitch;

    /**
     * Request codes for the VPN permission screen, letting onActivityResult tell a pending connect
     * from a pending auto-connect toggle.
     */
    private static int REQUEST_VPN_CONNECT = 1;
    private static int REQUEST_VPN_AUTO_LINK = 2;

    /**
     * Mirrors the VPN_AUTO_LINK preference; read in setupList and flipped by the switch.
     */
    private boolean autoLink;//是否自动连接

    private CircleGearView2 gearView;
    private ImageView closeImage;

    private CommonLoadingView loadingView;
    private Context context;
    private View noNetView;
    private TextView retryButton;
    /**
     * Set when loadCountries begins so the handler can log how long the list took to appear.
     */
    private long startTime;
    // 50 MB
    private long freeFlowLimit = 52428800L;

    /**
     * Bound to the main looper so that list updates posted from the worker thread in
     * buildProxyList touch views only on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_LIST) {
                hideLoading();
                EsLog.d("xxxxxxxxxxx", (System.currentTimeMillis() - startTime) + " oo");
                // Re-setting the adapter makes the ListView rebuild its rows from the new items,
                // which also refreshes a list that was already showing.
                adapter.setItems(proxyItems);
                listView.setAdapter(adapter);
            }
            super.handleMessage(msg);
        }
    };

    private View rootView;

    /**
     * Last status from an InviteInfo event, -1 before any arrives. updateConnectState treats 0 and
     * 1 as connecting, 2 as connected and every other value as idle; connect() proceeds only for
     * -1, 0 or 4 and above.
     */
    private int connectState = -1;
    private LinearLayout inviteLayout;
    /**
     * Set when a country is tapped while connected; the next state 4 event consumes it and calls
     * connect() for the new selection.
     */
    private boolean reconnectAfterDisconnect = false;
    /**
     * Index into proxyItems, not a ListView position; the header row shifts positions by one.
     */
    private int selectedIndex = 0;
    /**
     * Set once a non-empty list is in hand; onDestroyView reports an unfinished load while it is
     * still false.
     */
    private boolean dataLoaded = false;

    /**
     * Shows the instructions dialog. Only on a dismissal while the guide flag is unset does it
     * pulse the connect button and then store the flag, so later dismissals skip the pulse.
     */
    private void showConnectGuide() {
        ReportService.reportEvent("vpn_instructions_click");
        DialogUtils.getInstance().showVpnInstructionsDialog(getSafeContext(), new DialogUtils.EmptyDialogCallback() {
            @Override
            public void onDismiss2() {
                boolean show = PrefsManager.getPrefs().getBoolean("vpn_setting_connect_guide_show", false);
                if (!show) {
                    // Scale goes 1.0 to 1.2 to 1.0 to 1.1 to 1.0 over 1.5 s; a repeat count of 1
                    // plays it twice, 3 s in total.
                    guideAnimator = ValueAnimator.ofFloat(1.0f, 1.2f, 1.0f, 1.1f, 1.0f).setDuration(1500);
                    guideAnimator.setRepeatCount(1);
                    guideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            connectButton.setScaleX(value);
                            connectButton.setScaleY(value);
                        }
                    });

                    guideAnimator.start();
                    // Once stored, initHeader stops opening the guide automatically on later
                    // visits.
                    PrefsManager.getPrefs().put("vpn_setting_connect_guide_show", true);
                }
            }

            @Override
            public void onConfirm() {

            }
        });

    }

    private boolean pendingFlag;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VPN_CONNECT && resultCode == Activity.RESULT_OK) {
            long remain = PrefsManager.getPrefs().getLong("VPN_REMAIN_LONG", 0);
            boolean subSuccess = PrefsManager.getPrefs().getBoolean("VPNSUBSUCCESS", false);
            // Here only an empty balance without a subscription blocks, unlike connect(), which
            // also blocks balances up to freeFlowLimit.
            if (remain <= 0 && !subSuccess) {
                showFlowBalanceDialog();
            } else if (!proxyItems.isEmpty()) {
                // Uses selectedIndex, so the proxy chosen before the permission prompt is the one
                // connected.
                selectedProxy = proxyItems.get(selectedIndex).getProxy();
                sendConnect(selectedProxy);
            }

        } else if (requestCode == REQUEST_VPN_AUTO_LINK && resultCode == Activity.RESULT_OK) {
            // The toggle deferred by the open_switch click is applied only now that permission was
            // granted.
            autoLink = !autoLink;
            if (autoLink) {
                autoLinkSwitch.setBackground(getSafeContext().getResources().getDrawable(R.mipmap.open_btn));

            } else {
                autoLinkSwitch.setBackground(getSafeContext().getResources().getDrawable(R.mipmap.close_btn));
            }
            PrefsManager.getPrefs().put("VPN_AUTO_LINK", autoLink);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as the fallback for getSafeContext while the fragment has no activity; cleared in
        // onDetach.
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_retry:
                if (!CommonUtils.isNetworkAvailable(getSafeContext())) {
                    noNetView.setVisibility(View.VISIBLE);
                } else {
                    noNetView.setVisibility(View.GONE);
                    // When a list is already loaded, the retry only hides the no-network view and
                    // skips reloading.
                    if (proxyItems != null && proxyItems.size() > 0) {
                        return;
                    }
                    // Reloads from the SDK using the stored local coordinates and the country_size
                    // limit (10 when unset), the same way the getdata fallback does.
                    prefs = new PrefStore(getActivity(), "vpn_magic_private");
                    String lat = (String) prefs.get("KEY_LOCAL_COUNTRY_NET_LAT", "");
                    String lon = (String) prefs.get("KEY_LOCAL_COUNTRY_NET_LON", "");
                    countryLimit = getActivity().getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE).getInt("country_size", 10);
                    loadCountries(lat, lon);
                }
                break;
            case R.id.open_connect:
            case R.id.close_img:
                // The same control disconnects when connected (state 2) and connects otherwise; an
                // explicit disconnect cancels any pending reconnect.
                if (connectState == 2) {
                    ReportService.reportEvent("vpn_switch_click", "2");
                    reconnectAfterDisconnect = false;
                    disconnect();
                } else {
                    ReportService.reportEvent("vpn_switch_click", "1");
                    FirebaseTracker.getInstance().logEvent("vpn_setting_open_btn_click");
                    connect();
                }
                break;

            case R.id.open_switch:
                ReportService.reportEvent("vpn_autostart_click");
                // prepare returns an Intent only while VPN permission is still missing; the toggle
                // then waits for onActivityResult.
                Intent intent = VpnService.prepare(getActivity().getApplication());
                if (intent != null) {
                    startActivityForResult(intent, REQUEST_VPN_AUTO_LINK);
                    return;
                }

                // Permission is already held, so the switch flips and is persisted immediately.
                autoLink = !autoLink;
                if (autoLink) {
                    autoLinkSwitch.setBackground(getSafeContext().getResources().getDrawable(R.mipmap.open_btn));

                } else {
                    autoLinkSwitch.setBackground(getSafeContext().getResources().getDrawable(R.mipmap.close_btn));
                }
                PrefsManager.getPrefs().put("VPN_AUTO_LINK", autoLink);
                break;
            case R.id.vpn_description:
                showConnectGuide();
                break;

            case R.id.invite_ly:
                ReportService.reportEvent("vpn_setting_invite_friend_click");
                // Jump code 1 is the same code the low-traffic dialog's confirm button sends.
                sendJumpBroadcast(1);
                break;
        }
    }

    public VpnSettingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VpnSettingFragment.
     */

    public static VpnSettingFragment newInstance(String param1, String param2) {
        VpnSettingFragment fragment = new VpnSettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
        // The SDK singleton gets the application context; the event-bus registration here is
        // paired with unregister2 in onDestroy.
        vsdk = AuroVSDK.getInstance(getActivity().getApplication());
        EventBusUtils.register2(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_vpn_setting, container, false);
        listView = rootView.findViewById(R.id.lv_setting);
        noNetView = rootView.findViewById(R.id.no_netview);
        retryButton = rootView.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);
        loadingView = rootView.findViewById(R.id.fragment_list_app_progressbar);
        // Only sets the initial visibility; setupList still sends the data request when there is
        // no network.
        if (!CommonUtils.isNetworkAvailable(getSafeContext())) {
            noNetView.setVisibility(View.VISIBLE);
        } else {
            noNetView.setVisibility(View.GONE);
        }

        // The header holds the connect controls and occupies list position 0, which is why item
        // clicks subtract one.
        View headView = LayoutInflater.from(getSafeContext()).inflate(R.layout.setting_header, listView, false);
        listView.addHeaderView(headView);
        // initHeader must run before setupList, because setupList styles autoLinkSwitch, which
        // initHeader looks up.
        initHeader(headView);
        setupList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister2(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!dataLoaded) {//如果activity destroy了，并且没有加载到数据就统计
            ReportService.reportEvent("vpn_setting_show", "getdataunfinish");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, getSafeContext returns null whenever the activity is gone too.
        context = null;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Posts a ProxyItem named disconnect that carries the selected proxy; the header changes only
     * when a later state event arrives.
     */
    private void disconnect() {
        ProxyItem item = new ProxyItem();
        item.setName("disconnect");
        item.setProxy(selectedProxy);
        EventBusUtils.post2(item);
    }

    /**
     * Posts a ProxyItem named getdata; onVpnStateEvent handles getdata events, using their records
     * or falling back to loadCountries.
     */
    private void requestData() {
        ProxyItem item = new ProxyItem();
        item.setName("getdata");
        EventBusUtils.post2(item);
    }

    /**
     * Prefers the live activity and falls back to the context saved in onAttach, which is null
     * after onDetach.
     */
    private Context getSafeContext() {
        if (getActivity() == null) {
            return context;
        }
        return getActivity();
    }

    /**
     * Returns the header to its idle look: button visible, status text hidden, spinning stopped,
     * open label and icon.
     */
    private void resetConnectButton() {
        connectButton.setVisibility(View.VISIBLE);
        connectTextView.setVisibility(View.GONE);
        connectTypeImage.clearAnimation();
        connectButton.setText(getSafeContext().getResources().getString(R.string.vpn_vip_click_open));
        connectTypeImage.setBackground(getSafeContext().getResources().getDrawable(R.mipmap.vpnopen));
    }

    private void setupList() {
        // Restores the auto-connect switch from preferences before the first data request goes
        // out.
        autoLink = PrefsManager.getPrefs().getBoolean("VPN_AUTO_LINK", false);
        if (autoLink) {//自动连接
            autoLinkSwitch.setBackground(getSafeContext().getResources().getDrawable(R.mipmap.open_btn));
        } else {
            autoLinkSwitch.setBackground(getSafeContext().getResources().getDrawable(R.mipmap.close_btn));
        }
        adapter = new CountryAdapter(getSafeContext());
        requestData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, not a proxy; for example, tapping the first proxy
                // row gives position 1, which becomes index 0.
                if (position == 0) {
                    return;
                }
                position = position - 1;

                // Only an empty balance blocks here, and the subscription flag is not consulted.
                long remain = PrefsManager.getPrefs().getLong("VPN_REMAIN_LONG", 0);
                if (remain <= 0) {
                    showFlowBalanceDialog();//流量不足弹窗
                    return;
                }
                if (proxyItems != null && proxyItems.size() > 0) {
                    selectedIndex = position;
                    selectedProxy = proxyItems.get(selectedIndex).getProxy();
                    // When connected, the tap sets the reconnect flag and disconnects, and the
                    // state 4 event later connects with the new selectedIndex. States -1 and 3 to
                    // 6 call connect(), while 0 and 1 ignore the tap and leave the highlight where
                    // it was.
                    if (connectState == 2) {
                        reconnectAfterDisconnect = true;
                        disconnect();
                        reportCountryClick(false);
                    } else if (connectState >= 2 || connectState == -1) {
                        connect();
                        reportCountryClick(true);
                    } else {
                        return;
                    }
                    // The highlight moves only after a connect or disconnect has been started.
                    for (ProxyItem item : proxyItems) {
                        item.setSelected(false);
                    }
                    proxyItems.get(position).setSelected(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Runs only for connectState -1, 0 or 4 and above, so states 1 to 3 return silently. It then
     * checks the network, balance and VPN permission in that order before connecting to
     * proxyItems[selectedIndex].
     */
    private void connect() {
        if (connectState <= 0 || connectState >= 4) {
            boolean netAvailable = CommonUtils.isNetworkAvailable(getSafeContext());
            if (!netAvailable) {
                EsLog.d(TAG, "net fail");
                Toast.makeText(getSafeContext(), getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                return;
            }
            long remain = PrefsManager.getPrefs().getLong("VPN_REMAIN_LONG", 0);//remain是否有免费赠送
            boolean subSuccess = PrefsManager.getPrefs().getBoolean("VPNSUBSUCCESS", false);
            // Balances at or below freeFlowLimit block without a subscription; for example,
            // 52428800 bytes remaining still opens the dialog, while 52428801 proceeds.
            if (remain <= freeFlowLimit && !subSuccess) {
                EsLog.d(TAG, "net fail");
                showFlowBalanceDialog();//流量不足弹窗

                return;
            }
            // A non-null intent means the system consent screen must be shown first, and the
            // connection resumes in onActivityResult.
            Intent intent = VpnService.prepare(getActivity().getApplication());
            if (intent != null) {
                startActivityForResult(intent, REQUEST_VPN_CONNECT);
            } else if (!proxyItems.isEmpty()) {
                selectedProxy = proxyItems.get(selectedIndex).getProxy();
                sendConnect(selectedProxy);
            }
        }
    }

    /**
     * Confirm sends jump code 1 and dismissal sends jump code 2, each with its own analytics
     * event.
     */
    private void showFlowBalanceDialog() {
        ReportService.reportEvent("vpn_flow_balance_show");
        DialogUtils.getInstance().showInsufficientTrafficDialog(getSafeContext(), new DialogUtils.EmptyDialogCallback() {
            @Override
            public void onConfirm() {
                sendJumpBroadcast(1);
                ReportService.reportEvent("vpn_flow_balance_get_click");
            }

            @Override
            public void onDismiss2() {
                sendJumpBroadcast(2);
                ReportService.reportEvent("vpn_flow_balance_subscription_click");
            }
        });
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnim();
    }

    /**
     * Touches views, so the worker thread in loadCountries reaches it only through the handler.
     */
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopAnim();
    }

    /**
     * Reports the selected proxy's country code and ip. connect is true for a direct connect and
     * false when the switch goes through a disconnect and then a reconnect.
     */
    private void reportCountryClick(boolean connect) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("country_id", selectedProxy.countryCode);
            jsonObject.put("ip", selectedProxy.ip);
            jsonObject.put("connect", connect);
            ReportService.reportEvent("vpn_setting_change_country_click", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Finds the header controls and routes their clicks to this fragment's onClick; the guide
     * opens automatically until it has been dismissed once.
     */
    private void initHeader(View headView) {
        inviteLayout = headView.findViewById(R.id.invite_ly);
        inviteLayout.setOnClickListener(this);
        connectButton = headView.findViewById(R.id.open_connect);
        connectTypeImage = headView.findViewById(R.id.connect_type);
        connectButton.setOnClickListener(this);
        connectTextView = headView.findViewById(R.id.connect_tv);
        autoLinkSwitch = headView.findViewById(R.id.open_switch);
        autoLinkSwitch.setOnClickListener(this);
        gearView = headView.findViewById(R.id.test_circle);
        closeImage = headView.findViewById(R.id.close_img);
        closeImage.setOnClickListener(this);
        descriptionText = headView.findViewById(R.id.vpn_description);
        descriptionText.setOnClickListener(this);
        // setFlags replaces all paint flags, so anti-aliasing has to be switched on again
        // afterwards.
        descriptionText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        descriptionText.getPaint().setAntiAlias(true);
        boolean show = PrefsManager.getPrefs().getBoolean("vpn_setting_connect_guide_show", false);
        if (!show) {
            showConnectGuide();
        }
    }

    /**
     * The broadcast is limited to this app's package; pos goes into the jump extra for the
     * receiver of the com.fragment.postion action.
     */
    private void sendJumpBroadcast(int pos) {
        Intent intent = new Intent();
        intent.setAction("com.fragment.postion");
        intent.putExtra("jump", pos);
        intent.setPackage(getSafeContext().getPackageName());
        getSafeContext().sendBroadcast(intent);
    }

    private ValueAnimator guideAnimator;

    /**
     * Maps a status code to the header's look: 0 and 1 show connecting with a spinning icon, 2
     * shows connected with a disconnect label, 4 also fires a pending reconnect, and all other
     * codes reset to idle.
     */
    private void updateConnectState(int state, String phone) {
        switch (state) {
            case 0:
                connectButton.setText(getSafeContext().getResources().getString(R.string.vpn_vip_connecting));
                connectTypeImage.setBackground(getSafeContext().getResources().getDrawable(R.mipmap.vpning));
                startRotateAnimation(connectTypeImage);
                break;
            case 1:
                connectButton.setText(getSafeContext().getResources().getString(R.string.vpn_vip_connecting));
                connectTypeImage.setBackground(getSafeContext().getResources().getDrawable(R.mipmap.vpning));
                startRotateAnimation(connectTypeImage);
                break;
            case 2:
                connectButton.setText(getSafeContext().getResources().getString(R.string.vpn_link_disconnect));
                connectTypeImage.setBackground(getSafeContext().getResources().getDrawable(R.mipmap.vpnlinksuc));
                connectTypeImage.clearAnimation();
                break;
            case 3:
                resetConnectButton();

                break;
            case 4:
                // connectState is already 4 here because onVpnStateEvent stores it first, so
                // connect() passes its state check; resetConnectButton still runs afterwards.
                if (reconnectAfterDisconnect) {
                    reconnectAfterDisconnect = false;
                    connect();
                }
                resetConnectButton();
                break;
            case 5:
                resetConnectButton();
                break;
            case 6:
                resetConnectButton();
                break;
            default:
                resetConnectButton();
                break;
        }

    }

    /**
     * Runs on the worker thread. The first counrtylimit proxies get a measured delay and are
     * re-sorted by it, and the rest follow in their distance order with delay 0. For example, with
     * a limit of 10 and 25 proxies, 10 are probed and sorted and 15 are appended unprobed. The
     * limit counts proxies, not countries.
     */
    private void buildProxyList(List<Proxy> proxyList, int counrtylimit) {
        EsLog.d(TAG, "mProxyList===" + proxyList.size());
        if (proxyList == null || proxyList.isEmpty()) {
            return;
        }

        // Rebuilds from scratch; countryCounts is cleared along with the items so ordinals restart
        // at 0.
        proxyItems.clear();
        countryCounts.clear();
        for (int i = 0; i < Math.min(counrtylimit, proxyList.size()); i++) {
            Proxy proxy = proxyList.get(i);
            ProxyItem item = new ProxyItem();
            item.setProxy(proxy);
            long proxyDelay = 0;
            try {
                // A probe that throws leaves the delay at 0.
                proxyDelay = vsdk.getProxyDelay(proxy);
            } catch (SDKErrorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            item.setDelay(proxyDelay);
            String coutryCode = proxy.countryCode;
            int countrysize = 0;
            // Ordinal of this proxy within its country: the first gets 0 and each later one adds
            // 1, so three proxies for one code become 0, 1 and 2, stored through setPing.
            if (countryCounts.containsKey(coutryCode)) {
                countrysize = countryCounts.get(coutryCode);
                countrysize = countrysize + 1;
            }
            EsLog.d("vvvvvvv", "proxy.country===" + proxy.country + "countrysize===" + countrysize + "====proxyDelay===" + proxyDelay + "ip=====" + proxy.ip);
            countryCounts.put(coutryCode, countrysize);
            item.setPing(countrysize);
            proxyItems.add(item);
        }

        try {
            // Sorted by ascending delay. An unreachable proxy (delay -1) sorts after measured ones.
            Collections.sort(proxyItems, ProxyItem.BY_DELAY);
        } catch (Exception e) {

        }

        // The remaining proxies are not probed, and their ordinals continue from the counts built
        // above.
        if (proxyList.size() > counrtylimit) {
            for (int i = counrtylimit; i < proxyList.size(); i++) {
                Proxy proxy = proxyList.get(i);
                ProxyItem item = new ProxyItem();
                item.setProxy(proxy);
                long proxyDelay = 0;
                item.setDelay(proxyDelay);
                String coutryCode = proxy.countryCode;
                int countrysize = 0;
                if (countryCounts.containsKey(coutryCode)) {
                    countrysize = countryCounts.get(coutryCode);
                    countrysize = countrysize + 1;
                }
                EsLog.d("vvvvvvv", "proxy.country===" + proxy.country + "countrysize===" + countrysize + "====proxyDelay===" + "ip=====" + proxy.ip);
                countryCounts.put(coutryCode, countrysize);
                item.setPing(countrysize);
                proxyItems.add(item);
            }
        }

        // Preselects the first row, matching selectedIndex's default of 0.
        if (proxyItems != null && proxyItems.size() > 0) {
            proxyItems.get(0).setSelected(true);
        }

        // Marked loaded before the handler runs; the handler then binds proxyItems on the main
        // thread.
        dataLoaded = true;
        handler.sendEmptyMessage(MSG_UPDATE_LIST);
    }

    /**
     * Posts a ProxyItem named connect that carries the proxy; the header updates only when
     * onVpnStateEvent receives a state.
     */
    private void sendConnect(Proxy selectProxy) {
        ProxyItem item = new ProxyItem();
        item.setName("connect");
        item.setProxy(selectProxy);
        EventBusUtils.post2(item);
    }


    /**
     * Events with an empty name are ignored. For any other event the status replaces connectState
     * and redraws the header before the getdata case is checked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVpnStateEvent(InviteInfo inviteInfo) {
        EsLog.d(TAG, inviteInfo.getStatus() + "getType===" + inviteInfo.getName());
        String type = inviteInfo.getName();
        if (TextUtils.isEmpty(type)) {
            return;
        }
        connectState = inviteInfo.getStatus();
        String ip = inviteInfo.getPhone();
        updateConnectState(connectState, ip);
        if (type.equals("getdata")) {
            List<ProxyItem> dataList = inviteInfo.getRecords();
            EsLog.d(TAG, "dataList size==" + (dataList == null ? 0 : dataList.size()));
            // A non-empty record list is used as it is and skips the SDK load; an empty or null
            // one falls back to loadCountries.
            if (dataList != null && dataList.size() > 0) {
                dataLoaded = true;
                proxyItems.clear();
                proxyItems.addAll(dataList);
                handler.sendEmptyMessage(MSG_UPDATE_LIST);
            } else {
                EsLog.d(TAG, "dataList==null");
                prefs = new PrefStore(getActivity(), "vpn_magic_private");
                String lat = (String) prefs.get("KEY_LOCAL_COUNTRY_NET_LAT", "");
                String lon = (String) prefs.get("KEY_LOCAL_COUNTRY_NET_LON", "");
                countryLimit = getActivity().getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE).getInt("country_size", 10);
                loadCountries(lat, lon);
            }
        }
    }

    /**
     * One linear turn per second around the view's center, repeating without end; clearAnimation
     * in state 2 or in resetConnectButton stops it.
     */
    public void startRotateAnimation(View v) {
        RotateAnimation rotate1 = new RotateAnimation(0f, 360f,//0-360表示表示按照顺时针旋转360度，0-(-360)表示按照逆时针旋转360度
                Animation.RELATIVE_TO_SELF, 0.5f,//确定x轴坐标
                Animation.RELATIVE_TO_SELF, 0.5f);//确定y轴坐标
        v.setAnimation(rotate1);
        rotate1.setInterpolator(new LinearInterpolator());//不停顿
        rotate1.setDuration(1000);//设置动画持续周期
        rotate1.setRepeatCount(-1);//设置重复次数
        v.startAnimation(rotate1);
    }

    /**
     * The fields below are written by the loadCountries worker thread.
     */
    private PrefStore prefs;
    private List<CountryLatency> countryItems = new ArrayList<>();
    private List<Proxy> sortedProxies = new ArrayList<>();
    /**
     * Proxy limit passed to buildProxyList; refreshed from the GUIDE_NOTIFY country_size
     * preference before each load.
     */
    private int countryLimit = 10;

    /**
     * Shows the spinner, then on a worker thread orders the SDK's countries by distance from the
     * given coordinates, groups the proxies in that country order and hands them to
     * buildProxyList. An SDK error at either step hides the spinner through the handler and stops
     * the load.
     */
    private void loadCountries(String localLat, String localLng) {
        startTime = System.currentTimeMillis();
        showLoading();
        TaskExecutor.getInstance().execute(new PriorityRunnable(Priority.NORMAL) {
            private double latitude, longitude, distance;
            int counter = 0;

            @Override
            public void run() {
                countryItems.clear();
                sortedProxies.clear();
                try {
                    List<Country> countryLists = vsdk.getCountryList();
                    // Without local coordinates every distance below is 0, so the shuffled order
                    // survives the stable sort and countries appear in random order.
                    if (TextUtils.isEmpty(localLat) || TextUtils.isEmpty(localLng)) {
                        Collections.shuffle(countryLists);
                    } else {
                        latitude = Double.valueOf(localLat);
                        longitude = Double.valueOf(localLng);
                        EsLog.d(TAG, latitude + "pp" + longitude);
                    }

                    for (int i = 0; i < countryLists.size(); i++) {
                        Country country = countryLists.get(i);
                        EsLog.d("vvvvvvv", country.toString());
                        CountryLatency countryLat = new CountryLatency();
                        countryLat.setCountry(country);

                        // Countries lacking coordinates get distance 0 and so sort first.
                        if (!TextUtils.isEmpty(country.lat) && !TextUtils.isEmpty(country.lng) && !TextUtils.isEmpty(localLat) && !TextUtils.isEmpty(localLng)) {
                            distance = DistanceUtils.calculateDistance(latitude, longitude, Double.valueOf(country.lat), Double.valueOf(country.lng));

                        } else {
                            distance = 0d;
                        }
                        EsLog.d("vvvvvvv", distance + "pp" + "  " + country.lat + "   " + country.lng + "  " + country.country);
                        countryLat.setLatency(distance);
                        countryItems.add(countryLat);
                    }
                } catch (SDKErrorException e) {
                    e.toString();
                    e.printStackTrace();
                    handler.post(() -> hideLoading());
                    return;
                }

                try {
                    // Sorts by ascending distance; Collections.sort is stable, so equal distances
                    // keep their current order.
                    Collections.sort(countryItems, (tor, x) -> {
                        return Double.compare(tor.getLatency(), x.getLatency());
                    });
                } catch (Exception e) {

                }

                try {
                    List<Proxy> proxyLists = vsdk.getProxyList();
                    // Groups proxies by country in distance order; a proxy whose country code
                    // matches no listed country is left out.
                    for (int i = 0; i < countryItems.size(); i++) {//国家列表
                        Country country = countryItems.get(i).getCountry();
                        for (int j = 0; j < proxyLists.size(); j++) {//节点列表
                            Proxy proxy = proxyLists.get(j);
                            if (country.countryCode.equals(proxy.countryCode)) {//根据国家列表排序节点列表
                                sortedProxies.add(proxy);
                            }
                        }

                    }
                    // Still on the worker thread, so buildProxyList reaches the views only through
                    // the handler.
                    buildProxyList(sortedProxies, countryLimit);
                } catch (SDKErrorException e) {
                    e.toString();
                    e.printStackTrace();
                    handler.post(() -> hideLoading());
                    return;
                }
            }
        }, ThreadType.NORMAL_THREAD);

    }

}
