/*
 * Hosts the VPN screen as three pager tabs, for settings, invite/flow and VIP, and keeps a
 * remaining-traffic label current. onCreate wires the pager and tab strip and registers a
 * broadcast receiver and an EventBus subscriber. It also applies intent extras that choose the
 * start page, pre-fill an invite code or record a notification click. refreshRemainingFlow sums
 * traffic from the VPN SDK on a TaskExecutor thread, caches it in preferences and passes it to
 * UiHandler, which writes the label on the thread that created the handler. onResume and each
 * UpdateVpnFlowEvent trigger that refresh, and onDestroy undoes both registrations.
 */
package com.pelvorix.vbox.main.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.analytics.FirebaseTracker;
import com.pelvorix.vbox.main.home.control.RequestControlManager;
import com.pelvorix.vbox.main.home.misc.UpdateVpnFlowEvent;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.StatusBarHelper;
import com.pelvorix.vbox.main.util.threadpool.Priority;
import com.pelvorix.vbox.main.util.threadpool.TaskExecutor;
import com.pelvorix.vbox.main.util.threadpool.ThreadType;
import com.pelvorix.vbox.main.util.l1.task.PriorityRunnable;
import com.bellevo.ui.statistics.ReportService;
import com.caltavik.auro.vsdk.AuroVSDK;
import com.caltavik.auro.vsdk.Exception.SDKErrorException;
import com.caltavik.auro.vsdk.vpn.Product;

import tracking.events.EventTracker;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VpnMainActivity extends EsActivity {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TextView remainingView;
    /**
     * These page fields are created lazily by VpnPagerAdapter.getItem; flowFragment may instead be
     * set by attachFlowFragment. They let the activity call into its pages.
     */
    private VpnSettingFragment settingFragment;
    private InviteFragment flowFragment;
    private VpnVipFragment vipFragment;

    private ImageView backButton;
    private AuroVSDK vsdk;
    private String TAG = "VpnMainActivity";
    /**
     * Created in onCreate, before onResume first starts a refresh that posts to it.
     */
    private UiHandler uiHandler = null;
    /**
     * Read by the back button; onPageSelected keeps it current, and onCreate sets it by hand for
     * an intent-chosen start page.
     */
    private int currentPage;

    /**
     * Runs on a TaskExecutor thread. It adds up amount over every Product from the SDK and caches
     * both the raw total and its formatted string; any SDK, JSON or I/O exception is only printed,
     * leaving the label and cached values as they were.
     */
    private void refreshRemainingFlow() {
        long remain = 0;
        try {
            List<Product> dataUsage = vsdk.getDataUsage();
            for (int i = 0; i < dataUsage.size(); i++) {
                Product product = dataUsage.get(i);
                remain += product.amount;
                EsLog.d(TAG, "productmsg===" + product.toString());
            }
            PrefsManager.getInstance().put("VPN_REMAIN_LONG", remain);
            String remainingStr = CommonUtils.formatFileSize(remain);
            PrefsManager.getInstance().put("VPN_REMAIN", remainingStr);

            // The label is not touched here; the text goes through uiHandler, which was built on
            // the thread running onCreate and so updates the view there.
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            // A zero total is shown as the literal "0MB" instead of the formatter's output.
            if (remain == 0) {
                message.obj = "0MB";
            } else {
                message.obj = remainingStr;
            }
            uiHandler.sendMessage(message);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SDKErrorException e) {
            e.printStackTrace();
        }
    }

    private void setupTabStrip() {

        // Display metrics turn dp and sp into pixels: at density 3.0, the 2.5 dp indicator becomes
        // 7.5 px, and 16 sp becomes 48 px after the int cast.
        DisplayMetrics metrics = getResources().getDisplayMetrics();


        tabStrip.setIndicatorHeight(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, metrics));
        tabStrip.setIndicatorColorResource(R.color.color_white);
        tabStrip.setIndicatorinFollowerTv(false);
        tabStrip.setMsgToastPager(true);

        tabStrip.setTextColor(getResources().getColor(R.color.color_white));
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics));
        tabStrip.setSelectedTextColorResource(R.color.color_white);
        tabStrip.setUnderlineHeight(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, metrics));
        tabStrip.setTabBackground(0);

        tabStrip.setShouldExpand(true);
        tabStrip.setTabsScroll(false);

        // Tabs 1 and 2 are flagged through setMsgToast while their VPN_TIB2_SHOW and VPN_TIB3_SHOW
        // preferences are still false.
        boolean tib2Show = PrefsManager.getInstance().getBoolean("VPN_TIB2_SHOW", false);
        boolean tib3Show = PrefsManager.getInstance().getBoolean("VPN_TIB3_SHOW", false);
        if (!tib2Show) {
            tabStrip.setMsgToast(1, true);
        }
        if (!tib3Show) {
            tabStrip.setMsgToast(2, true);
        }
    }

    /**
     * Takes the invite page that the pager itself shows, so that what is filled in is seen.
     */
    private void attachFlowFragment() {
        // startUpdate and finishUpdate bracket instantiateItem the way the pager does, and
        // finishUpdate commits any pending fragment transaction. For position 1, instantiateItem
        // returns the fragment already added, or creates one through getItem.
        if (null == flowFragment) {
            VpnPagerAdapter adapter = (VpnPagerAdapter) viewPager.getAdapter();
            adapter.startUpdate(viewPager);
            flowFragment = (InviteFragment) adapter.instantiateItem(viewPager, 1);
            adapter.finishUpdate(viewPager);
        }
    }

    /**
     * Called once from onCreate and paired with unregisterReceiver in onDestroy.
     */
    public void registerSwitchReceiver() {
        IntentFilter inf = new IntentFilter();
        inf.addAction("com.fragment.postion");
        // the app's own broadcast: on API 33+ a receiver says it takes none from other apps
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(switchReceiver, inf, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(switchReceiver, inf);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_main);
        StatusBarHelper.setStatusBar(this, false, R.drawable.shape_gradient_title);
        viewPager = findViewById(R.id.pager);
        // A limit of 3 keeps all three pages alive, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        tabStrip = findViewById(R.id.tabs);
        remainingView = findViewById(R.id.remaining_tv);
        backButton = findViewById(R.id.title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean subSuccess = PrefsManager.getInstance().getBoolean("VPNSUBSUCCESS", false);
                // On the VIP page without a recorded subscription, back posts "showremain" on
                // EventBus instead of closing.
                if (currentPage == 2 && !subSuccess) {
                    EventBus.getDefault().post("showremain");
                } else {
                    finish();
                }

            }
        });
        VpnPagerAdapter adapter = new VpnPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        setupTabStrip();
        registerSwitchReceiver();
        Intent intent = getIntent();
        // -1 means no start page was requested.
        int fragmentPosition = intent.getIntExtra(AppConstants.GO_VPNMAIN_ACTION, -1);
        String code = intent.getStringExtra(AppConstants.VPNMAIN_INVITE_CODE);
        // The page is chosen before the page-change listener below is added, so currentPage and
        // the show report have to be set here by hand.
        if (fragmentPosition != -1 && fragmentPosition < 3) {
            if (fragmentPosition == 1) {
                ReportService.reportEvent("vpn_get_flow_show");
            } else if (fragmentPosition == 2) {
                ReportService.reportEvent("vpn_subscription_show");
            }
            viewPager.setCurrentItem(fragmentPosition);
            currentPage = fragmentPosition;
            if (!TextUtils.isEmpty(code)) {
                // The invite page is taken from the pager first, so the 500 ms delayed call
                // reaches the same fragment that is on screen.
                attachFlowFragment();
                new Handler().postDelayed(() -> flowFragment.fillInviteCode(code), 500);
            }
        }
        vsdk = AuroVSDK.getInstance(getHostActivity().getApplication());
        uiHandler = new UiHandler(new WeakReference<>(this));
        RequestControlManager.getInstance().syncAccountRequests(this);
        // Paired with unregister2 in onDestroy; it enables onVpnFlowUpdated.
        EventBusUtils.register2(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (position == 1) {
                    boolean asInvited = EventTracker.hasTracked("show_input_cuide");
                    if (!asInvited) {
                        new Handler().postDelayed(() -> {
                            attachFlowFragment();
                            flowFragment.fillInviteCode("");
                        }, 200);
                    }
                }
                if (position == 0) {
                    ReportService.reportEvent("vpn_setting_show");
                    FirebaseTracker.getInstance().logEvent("vpn_setting_show");
                } else if (position == 1) {
                    ReportService.reportEvent("vpn_get_flow_show");
                    FirebaseTracker.getInstance().logEvent("vpn_get_flow_show");
                } else {
                    ReportService.reportEvent("vpn_subscription_show");
                    FirebaseTracker.getInstance().logEvent("vpn_subscription_show");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // With no start page, the pager opens on page 0 without firing onPageSelected, so the
        // settings show is reported here.
        if (fragmentPosition == -1) {
            ReportService.reportEvent("vpn_setting_show");
            FirebaseTracker.getInstance().logEvent("vpn_setting_show");
        }
        // The listener is already attached at this point, so setCurrentItem(2) updates currentPage
        // and reports through onPageSelected when the page changes.
        String abTest = getIntent().getStringExtra("notify");
        if (!TextUtils.isEmpty(abTest)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("abtest", abTest);
                ReportService.reportEvent("scene_notification_click", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(switchReceiver);
        EventBusUtils.unregister2(this);
    }

    @Override
    protected void onResume() {
        // Shows the cached text at once ("0MB" if none) and then refreshes from the SDK in the
        // background.
        super.onResume();
        String remaining = PrefsManager.getInstance().getString("VPN_REMAIN", "0MB");
        remainingView.setText(remaining);
        TaskExecutor.getInstance().execute(new PriorityRunnable(Priority.NORMAL) {
            @Override
            public void run() {
                refreshRemainingFlow();
            }
        }, ThreadType.NORMAL_THREAD);
    }

    private BroadcastReceiver switchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "jump" extra picks the page; -1, or a missing extra, leaves the pager where it
            // is.
            if (intent.getAction().equals("com.fragment.postion")) {
                int position = intent.getIntExtra("jump", -1);
                if (position != -1) {
                    viewPager.setCurrentItem(position);
                }
            }
        }
    };

    /**
     * Delivered on the main thread, so the SDK query is handed to TaskExecutor instead of running
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVpnFlowUpdated(UpdateVpnFlowEvent event) {
        EsLog.e("event", "receive UpdateVpnFlowEvent");
        TaskExecutor.getInstance().execute(new PriorityRunnable(Priority.NORMAL) {
            @Override
            public void run() {
                refreshRemainingFlow();
            }
        }, ThreadType.NORMAL_THREAD);
    }

    public class VpnPagerAdapter extends FragmentPagerAdapter {
        /**
         * These three titles also set getCount, so the pager asks only for positions 0 to 2.
         */
        private final String[] titles = {getHostActivity().getString(R.string.setting), getHostActivity().getString(R.string.vpn_main_title), "VIP"};

        public VpnPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * Each page is created once and kept in the activity's field, so attachFlowFragment and
         * other code see the same instance.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (null == settingFragment) {
                        settingFragment = new VpnSettingFragment();
                    }
                    return settingFragment;
                case 1:
                    if (null == flowFragment) {
                        flowFragment = new InviteFragment();
                    }
                    return flowFragment;
                case 2:
                    if (null == vipFragment) {
                        vipFragment = new VpnVipFragment();
                    }
                    return vipFragment;

            }
            return null;
        }


    }

    /**
     * Static, and holds the activity only weakly, so queued messages do not keep a destroyed
     * activity alive; a message that arrives after the activity is collected is dropped.
     */
    private static class UiHandler extends Handler {
        private WeakReference<VpnMainActivity> activityRef;

        public UiHandler(WeakReference<VpnMainActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                VpnMainActivity activity = activityRef.get();
                // msg.obj holds the string prepared by refreshRemainingFlow.
                String str = String.valueOf(msg.obj);
                activity.remainingView.setText(str);
            }
        }
    }
}
