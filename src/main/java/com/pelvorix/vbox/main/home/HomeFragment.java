/*
 * Shows the home screen as a paged grid of apps: a ViewPager whose first page holds section
 * headers, plug-in items and the first slice of the app list, followed by extra grid pages for the
 * rest. The presenter delivers the full list through showApps and single changes through
 * showAppAdded, showAppDetail and showAppUpdated. Each of these rebuilds the pages through
 * updatePageView on the main thread. appList holds the current ordered list, and page views,
 * recyclers and adapters are cached and reused across rebuilds. A broadcast receiver, an EventBus
 * subscription and a shortcut listener are registered in onViewCreated and removed in onDestroy.
 */
package com.pelvorix.vbox.main.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import tracking.events.EventTracker;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.BaseFragment;
import com.pelvorix.vbox.main.analytics.AnalyticsConfig;
import com.pelvorix.vbox.main.analytics.FirebaseTracker;
import com.pelvorix.vbox.main.cms.ExecutorHelper;
import com.pelvorix.vbox.main.home.adapters.HomeAppAdapter;
import com.pelvorix.vbox.main.home.adapters.HomePagerAdapter;
import com.pelvorix.vbox.main.home.advert.AdvertManager;
import com.pelvorix.vbox.main.home.advert.AppIndexManager;
import com.pelvorix.vbox.main.home.advert.HomeMyPlugManager;
import com.pelvorix.vbox.main.home.apps.AppInfoCache;
import com.pelvorix.vbox.main.home.control.BannerController;
import com.pelvorix.vbox.main.home.control.PrivacyShortcutManager;
import com.pelvorix.vbox.main.home.models.AddAppItem;
import com.pelvorix.vbox.main.home.models.AdvertItem;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.PendingAppItem;
import com.pelvorix.vbox.main.home.models.ScannedAppItem;
import com.pelvorix.vbox.main.lock.AppLockPreferences;
import com.pelvorix.vbox.main.receiver.ReceiverConstants;
import com.pelvorix.vbox.main.util.AbTestUtils;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.util.BitUtils;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.PrefStore;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.UserStateUtils;
import com.pelvorix.vbox.main.vpn.InviteInfo;
import com.pelvorix.vbox.main.widgets.CommonLoadingView;
import com.pelvorix.vbox.main.widgets.DragSortCallback;
import com.pelvorix.vbox.main.widgets.banner.view.BannerView;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view for the app manage presenter, as the APK load callback registered with
 * MainActivity, as the click listener for the feedback guide buttons, and as a listener for
 * privacy shortcut changes.
 */
public class HomeFragment extends BaseFragment<AppManageContract.AppManagePresenter>
        implements AppManageContract.AppManageView, ApkListCallback, View.OnClickListener,
        PrivacyShortcutManager.ShortcutListener {

    private static final String TAG = "HomeFragment";

    /**
     * Posted when install progress starts. If it is handled while isLoading is still true, which
     * is LOADING_TIMEOUT_MS (2000 ms) later, the dialog shows its wait-time hint.
     */
    private static final int MSG_LOADING_TIMEOUT = 0x0101;
    private static final long LOADING_TIMEOUT_MS = 2000;

    /**
     * Install progress dialog. It is created in onViewCreated as not cancelable, shown by
     * showInstallProgress, and advanced once per added app in showAppAdded.
     */
    private InstallLoadingDialog dialog;

    private ViewPager homePager;

    /**
     * The first-page adapter, recycler and view are created once in buildFirstPage and reused on
     * every rebuild.
     */
    private HomeAppAdapter firstPageAdapter;
    private RecyclerView firstPageRecycler;
    private View firstPageView;

    /**
     * Set through setPresenter; user actions and broadcasts are forwarded to it.
     */
    private AppManageContract.AppManagePresenter presenter;
    private HomePagerAdapter pagerAdapter;

    private TextView feedback_btn;

    /**
     * Cached by getAddAppItem so that the same instance is found by contains when buildFirstPage
     * checks whether it is already in the list.
     */
    AddAppItem addAppItem;
    /**
     * Becomes true after the first showApps; addAdIfNeeded does nothing until then.
     */
    private Boolean listLoaded;

    private LinearLayout pageDotgroup;

    private RelativeLayout feedback_guide_layout;

    private CommonLoadingView loadingView;

    private HomeItemClickHandler shortcutHelper;

    /**
     * True between showInstallProgress and hideInstallProgress. The timeout handler checks it, so
     * a timeout message that arrives after the dialog has closed has no effect.
     */
    private boolean isLoading;

    /**
     * The chained assignment also sets listLoaded to false.
     */
    private Boolean homeReady = listLoaded = false;

    /**
     * Consumed by onRequestPermissionsResult: when every permission is granted, it is passed to
     * setAppEnabled and then cleared.
     */
    private AppInfo pendingInstallItem;

    private boolean skipFlag = false;

    private boolean guideShownFlag = false;

    private BannerView bannerView;

    /**
     * Package waiting to be enabled. showMessage and showAppAdded look it up in AppInfoCache, call
     * setAppEnabled and reset it to empty; onDestroy also resets it.
     */
    public String pendingPackage = "";

    /**
     * Current ordered list of home items. It is replaced in showApps, edited by showAppAdded,
     * showAppDetail and addAdIfNeeded, and given to the drag callback of every page.
     */
    private List<AppInfo> appList = new ArrayList<>();

    private ImageView iv_close;

    /**
     * Number of pages last built. onPageSelected loops over this many entries of dotViews, so
     * updatePageView sets it together with the dots.
     */
    private int pageCount = 0;

    private List<ImageView> dotViews = new ArrayList<>();

    /**
     * Handles the four actions added to the filter in onViewCreated.
     */
    private BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ReceiverConstants.AppChangedActions.REMOVE_ACTION)) {
                String pkg = intent.getStringExtra(ReceiverConstants.AppChangedActions.PACKAGE_NAME_KEY);//包名
                EsLog.e("mLocalReceiver", " remove icon");
                // For ADD and REMOVE alike, refreshIcon looks the package up on the current pages
                // and, if it is found, passes the item to presenter.startApp.
                refreshIcon(pkg);
            } else if (TextUtils.equals(intent.getAction(), ReceiverConstants.AppChangedActions.ADD_ACTION)) {
                String pkg = intent.getStringExtra(ReceiverConstants.AppChangedActions.PACKAGE_NAME_KEY);//包名
                EsLog.e("mLocalReceiver", " add icon");
                refreshIcon(pkg);
                // The package search runs only when LibAppPluginOps.hasSameRuntime accepts the
                // added package; otherwise the broadcast ends after the icon refresh.
                if (!LibAppPluginOps.hasSameRuntime(pkg)) {
                    return;
                }

                presenter.searchApps(pkg);

            } else if (TextUtils.equals(intent.getAction(), "com.vbox.feedback.guide.should.show")) {
                // Reports the feedback guide as shown only while its flag is unmarked. The flag is
                // marked by the click handlers and onViewCreated, not here.
                if (!EventTracker.isShown("show_bottom_feedback_guide")) {
                    //上报评论窗口显示事件
                    ReportService.reportEvent("feedback_float_show");
                    TraceHelper.logEvent("feedback_float_show");
                    CommonUtils.saveFeedback(false, "fdfs");
                }
            } else if (TextUtils.equals(intent.getAction(), AppConstants.PLUG_UPDATE_ACTION)) {
                //插件更新
                presenter.refresh();
            }
        }
    };

    /**
     * Also used to post delayedLoadTask. onDestroy removes both that task and the timeout message
     * from it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOADING_TIMEOUT && isLoading) {
                dialog.showWaitTimeHint();
            }
        }
    };

    /**
     * Keeps the advert entry in appList in step with whether the checked package is installed.
     * When getPackageInfo returns null and the list is not empty, an AdvertItem from
     * createAdvertItem is appended; otherwise entries with package com.muilte.advert are removed.
     * In both cases the pages are rebuilt. The method does nothing once ADICON_SHOW_INHOME is
     * shown, before the first list arrives, or when the list is empty.
     */
    private void addAdIfNeeded() {
        if (EventTracker.isShown("ADICON_SHOW_INHOME") || !listLoaded) {
            return;
        }
        FragmentActivity activity = getActivity();
        //如果没有广告,就添加广告
        if (PackageUtils.getPackageInfo(activity, "com.matey.robot", 0) == null && !appList.isEmpty()) {
            appList.add(createAdvertItem());
            updatePageView(appList);
        } else if (!appList.isEmpty()) {
            for (int i = 0; i < appList.size(); i++) {
                AppInfo mAppInfo = appList.get(i);
                if (mAppInfo.getPackageName().equals("com.muilte.advert")) {
                    appList.remove(mAppInfo);
                }
            }
            //否则移除广告
            updatePageView(appList);
        }
    }


    //runnable 延迟三秒加载信息
    Runnable delayedLoadTask = () -> {
        // Posted 3000 ms after onViewCreated on a first run outside variant B, while the loading
        // view is shown. It builds a new HomeAppPresenter and starts it.
        new HomeAppPresenter(HomeFragment.this).start();
    };

    private AppInfo getAddAppItem() {
        if (addAppItem == null) {
            addAppItem = new AddAppItem();
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.img_addapp);
            addAppItem.setIcon(drawable);
        }
        return addAppItem;
    }

    /**
     * Builds the home advert entry with a fixed icon, name and package name. Its sort index comes
     * from the HOME_APP_INDEX preference string stored under that package: "37" gives 37, while an
     * empty or unparsable string such as "abc" gives 1024.
     */
    private AdvertItem createAdvertItem() {
        SharedPreferences sp = getActivity().getSharedPreferences("HOME_APP_INDEX",
                Context.MODE_PRIVATE);
        String sort = sp.getString("com.muilte.advert", "");
        AdvertItem item = new AdvertItem();
        Resources resource = getActivity().getResources();
        Drawable drawable = resource.getDrawable(R.drawable.icon_multi);
        item.icon = drawable;
        item.name = getActivity().getString(R.string.adverapp_muilt_name);
        item.packageName = "com.muilte.advert";
        if (TextUtils.isEmpty(sort)) {
            item.sortIndex = 1024;
        } else try {
            item.sortIndex = (Integer.parseInt(sort));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            item.sortIndex = 1024;
        }
        return item;
    }

    /**
     * Returns a blank PendingAppItem when the fragment is not added, because getString and
     * getActivity need an attached fragment.
     */
    private PendingAppItem createMoreItem() {
        if (isAdded()) {
            PendingAppItem pendingAppItem = new PendingAppItem();
            pendingAppItem.setType(AppConstants.MODE_ID_1);
            pendingAppItem.setName(getString(R.string.home_more));
            Resources resources = getActivity().getResources();
            Drawable drawable = resources.getDrawable(R.drawable.image_icon_item_shop);
            pendingAppItem.setIcon(drawable);
            return pendingAppItem;
        } else {
            return new PendingAppItem();
        }
    }

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Size of appList when install progress started; reportInstallLoading subtracts it from the
     * current size.
     */
    private int appCountBeforeInstall;

    /**
     * Reports how many apps were added while the install dialog was up: 10 items before and 13 now
     * gives added_apps 3. The _new event is sent as well when UserStateUtils.isLaunchedToday is
     * true.
     */
    private void reportInstallLoading() {
        int totalCount = appList.size();
        int add = totalCount - appCountBeforeInstall;
        try {
            JSONObject params = new JSONObject();
            params.put("added_apps", add);
            ReportService.reportEvent("install_loading_hp_show", params);
            TraceHelper.logEvent("install_loading_hp_show");
            if (UserStateUtils.isLaunchedToday()) {
                ReportService.reportEvent("install_loading_hp_show_new", params);
                TraceHelper.logEvent("install_loading_hp_show_new");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AppManageContract.AppManagePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onAttach(Context context) {
        // Registers with MainActivity for onApksLoaded callbacks, and onDetach removes the
        // registration, so the two calls must stay paired. The host must be a MainActivity or the
        // cast throws.
        super.onAttach(context);
        ((MainActivity) getActivity()).addInstallListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons hide the guide, report their event and mark show_bottom_feedback_guide,
        // which stops later show reports. Only the feedback button opens the feedback page, and
        // only the close button shows a toast.
        switch (v.getId()) {
            case R.id.btn_feedback:
                //上报评论窗口点击事件
                ReportService.reportEvent("feedback_float_click");
                TraceHelper.logEvent("feedback_float_click");
                CommonUtils.saveFeedback(false, "fdfcl");
                EventTracker.markShown("show_bottom_feedback_guide");

                //隐藏评论布局
                feedback_guide_layout.setVisibility(View.GONE);

                //打开应用市场评论
                PackageUtils.openFeedbackPage(getActivity());
                break;
            case R.id.iv_close:
                //隐藏评论布局
                feedback_guide_layout.setVisibility(View.GONE);

                //上报评论窗口关闭事件
                ReportService.reportEvent("feedback_float_close");
                TraceHelper.logEvent("feedback_float_close");
                CommonUtils.saveFeedback(false, "fdfc");
                EventTracker.markShown("show_bottom_feedback_guide");

                //Toast提示
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_setting_feedback_guide), Toast.LENGTH_LONG).show();

                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent; the fragment framework attaches the returned view.
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onDestroy() {
        // Undoes what onViewCreated set up: the receiver, the pending load task and timeout
        // message, the shortcut listener and the EventBus registration. Banners are destroyed and
        // cleared only if buildFirstPage has created bannerView.
        super.onDestroy();
        getActivity().unregisterReceiver(mLocalReceiver);
        handler.removeCallbacks(delayedLoadTask);
        handler.removeMessages(MSG_LOADING_TIMEOUT);
        pendingPackage = "";
        PrivacyShortcutManager.getInstance().removeListener(this);
        BannerController.getInstance().release();
        EventBusUtils.unregister2(this);
        if (bannerView != null) {
            bannerView.destroy();
            BannerController.getInstance().clearBanners();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MainActivity) getActivity()).removeInstallListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts as granted only if every result is PERMISSION_GRANTED; an empty result array also
        // leaves grant true.
        boolean grant = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                grant = false;
                break;
            }
        }
        if (grant) {
            // The waiting item is enabled once and then cleared, so a repeated result does
            // nothing.
            if (pendingInstallItem != null) {
                presenter.setAppEnabled(pendingInstallItem, false);
                pendingInstallItem = null;
            }
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_not_granted), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EsLog.d("homeFragment", "onresume is run");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new HomeAppPresenter(this);
        dialog = (new InstallLoadingDialog(getContext()));
        dialog.setCancelable(false);
        loadingView = view.findViewById(R.id.pb_loading_app);
        homePager = view.findViewById(R.id.home_launcher);
        feedback_guide_layout = view.findViewById(R.id.rl_feedback_guide);
        feedback_btn = view.findViewById(R.id.btn_feedback);
        iv_close = view.findViewById(R.id.iv_close);
        pageDotgroup = view.findViewById(R.id.home_page_dot_group);

        feedback_btn.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        pagerAdapter = new HomePagerAdapter();
        // Keeps up to four pages on each side of the current one alive, so reused page views are
        // not torn down while swiping.
        homePager.setOffscreenPageLimit(4);
        homePager.setAdapter(pagerAdapter);
        homePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                EsLog.e(TAG, "onPageSelected position is == " + position);
                for (int i = 0; i < pageCount; i++) {
                    if (i == position) {
                        dotViews.get(i).setImageResource(R.drawable.home_dot_selected);
                    } else {
                        dotViews.get(i).setImageResource(R.drawable.home_dot_normal);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Must list every action the receiver handles, or those broadcasts never reach it.
        IntentFilter localFilter = new IntentFilter(ReceiverConstants.AppChangedActions.ADD_ACTION);
        localFilter.addAction(ReceiverConstants.AppChangedActions.REMOVE_ACTION);
        localFilter.addAction("com.vbox.feedback.guide.should.show");
        localFilter.addAction(AppConstants.PLUG_UPDATE_ACTION);
        // This receiver is registered on the activity here and unregistered in onDestroy. The two
        // calls must stay paired. From API 33 a receiver of app-defined actions takes an export
        // flag; NOT_EXPORTED accepts broadcasts only from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mLocalReceiver, localFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mLocalReceiver, localFilter);
        }

        // If the launch-app guide was shown, the add-plus guide broadcast is sent and
        // show_bottom_feedback_guide is marked here, so this feedback report fires at most once.
        // Otherwise the report fires on each view creation while the add-plus flag is marked and
        // the feedback flag is not.
        if (EventTracker.isShown("show_launch_app_newuser_guide")) {
            getActivity().sendBroadcast(new Intent("com.vbox.addplus.guide.should.show"));
            if (EventTracker.isShown("show_add_plus_newuser_guide") && !EventTracker.isShown("show_bottom_feedback_guide")) {
                //上报评论窗口显示事件
                ReportService.reportEvent("feedback_float_show");
                TraceHelper.logEvent("feedback_float_show");
                CommonUtils.saveFeedback(false, "fdfs");
            }
            EventTracker.markShown("show_bottom_feedback_guide");

        } else if (EventTracker.isShown("show_add_plus_newuser_guide") && !EventTracker.isShown("show_bottom_feedback_guide")) {
            //上报评论窗口显示事件
            ReportService.reportEvent("feedback_float_show");
            TraceHelper.logEvent("feedback_float_show");
            CommonUtils.saveFeedback(false, "fdfs");
        }

        //ab实验，是否展示全新的应用列表界面
        if (!TextUtils.isEmpty(AbTestUtils.getAbTestVariant()) && AbTestUtils.getAbTestVariant().equals("B")) {
            if (!EventTracker.isShown("showAppList")) {
                EventTracker.markShown("showAppList");
                ListAppActivity.start(getActivity(), "addapp_dialog_from_newuser");
            } else {
                presenter.start();
            }
        } else {
            if (!EventTracker.isShown("TAG_FIRST_SHOW_RECOMMEND_APP")) {
                EventTracker.markShown("TAG_FIRST_SHOW_RECOMMEND_APP");
                showLoading();
                handler.postDelayed(delayedLoadTask, 3000);
            } else {
                presenter.start();
            }
        }
        // shortcutHelper becomes the click listener of the page adapters built in buildFirstPage
        // and fillOtherPages.
        PrivacyShortcutManager.getInstance().addListener(this);
        shortcutHelper = new HomeItemClickHandler(getActivity(), this);
        EventBusUtils.register2(this);
    }


    /**
     * Ignores empty package names and packages that are not on any page; otherwise passes the
     * found item to presenter.startApp.
     */
    private void refreshIcon(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        AppInfo item = findAppByPackage(pkg);
        if (item != null) {
            presenter.startApp(item);
        }
    }

    private void presentAddedItem(AppInfo item) {
        presenter.removeApp(item);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnim();
    }

    /**
     * Redraws the cell that holds item. It searches the first page, then each other page in order,
     * and stops at the first adapter whose list contains the item, using the lists' equals-based
     * contains and indexOf.
     */
    public void refreshItem(AppInfo item) {
        if (firstPageAdapter != null) {
            List<AppInfo> items = firstPageAdapter.getItems();
            if (!items.isEmpty() && items.contains(item)) {
                firstPageAdapter.notifyItemChanged(items.indexOf(item));
                return;
            }
        }

        for (int k = 0; k < otherPageAdapters.size(); k++) {
            HomeAppAdapter adapter = otherPageAdapters.get(k);
            for (int i = 0; i < adapter.getItems().size(); i++) {
                if (!adapter.getItems().isEmpty() && adapter.getItems().contains(item)) {
                    adapter.notifyItemChanged(adapter.getItems().indexOf(item));
                    return;
                }
            }
        }
    }

    @Override
    public void hideInstallProgress() {

        // Runs only while the fragment is attached. It closes the dialog and clears isLoading so a
        // pending timeout message is ignored. It then reports the added count and marks
        // newuser_install_app, after which addapp_success reports use source home.
        if (isAdded()) {
            dialog.dismiss();
            isLoading = false;
            reportInstallLoading();
            EventTracker.markShown("newuser_install_app");
        }
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopAnim();
    }

    @Override
    public void showRefreshing() {

    }

    @Override
    public void showInstallProgress() {
        // The count is captured before the dialog shows so that reportInstallLoading can compute
        // the difference.
        appCountBeforeInstall = appList.size();
        dialog.show();
        handler.sendEmptyMessageDelayed(MSG_LOADING_TIMEOUT, LOADING_TIMEOUT_MS);
        isLoading = true;
    }


    private List<RecyclerView> otherRecyclers = new ArrayList<>();
    private List<View> otherPageViews = new ArrayList<>();
    private List<HomeAppAdapter> otherPageAdapters = new ArrayList<>();

    /**
     * Adds the first page to views and returns the entries of list that do not fit on it. The
     * page's items are a widget header, the sorted plug-in items and a second header, followed by
     * the first entries of list up to the computed capacity. It also removes locked packages from
     * list and inserts the add-app item at position 0 if it is missing, so the caller's list is
     * changed.
     */
    private List buildFirstPage(List<View> views, List<AppInfo> list) {
        List otherPageData = new ArrayList();

        List<AppInfo> items = new ArrayList<>();

        addHeaderItem(items, ESApplication.getInstance().getString(R.string.home_widget));
        items.addAll(HomeMyPlugManager.getInstance().getSortedItems());
        for (String pkg : AppLockPreferences.getInstance().getLockedPackages()) {
            removePackageFrom(list, pkg);
        }

        addHeaderItem(items, ESApplication.getInstance().getString(R.string.home_mulit));
        // Without an activity the page cannot be inflated. The empty list returned here means no
        // other pages are filled either.
        if (getActivity() == null) {
            return otherPageData;
        }
        // The first page is built once: the pager keeps showing it, with the recycler that holds
        // firstPageAdapter.
        if (firstPageView == null) {
            firstPageView = LayoutInflater.from(getActivity()).inflate(R.layout.home_first_page_view, null, false);
        }

        if (firstPageRecycler == null) {
            firstPageRecycler = firstPageView.findViewById(R.id.home_page_recycleview);
        }

        // The banner is looked up and hidden on every rebuild; BannerController receives the page
        // and its recycler to manage it.
        bannerView = (BannerView) firstPageView.findViewById(R.id.page_banner_view);
        bannerView.setVisibility(View.GONE);
        BannerController.getInstance().setup(bannerView, getActivity(), firstPageView, firstPageRecycler);


        // Only one add-app entry is kept, and when it is missing it goes first in the list.
        if (!list.contains(getAddAppItem())) {
            list.add(0, getAddAppItem());
        }


        int screenHeight = AppUiUtils.getScreenHeight(); //屏幕的高度

        EsLog.e(TAG, "ScreenHeightPixels is == " + screenHeight);
        int bannerHeight = 100;
        EsLog.e(TAG, "HomeBannerShowCount is == " + BannerController.getInstance().getBannerCount());

//      第一页展示的数量：4 * (（屏幕高度 - topbar - banner - dotgroup）/(item 高度 + margin)  - 1）
        BannerController.getInstance().getBannerCount();
        // 首页数量按无轮播图计算
        int bannerCount = 0;
        int bannerViewHeight;
        if (bannerCount > 0) {
            bannerViewHeight = (screenHeight - AppUiUtils.dpToPx(90) - AppUiUtils.dpToPx(100) - AppUiUtils.dpToPx(80)) / AppUiUtils.dpToPx(bannerHeight);  //数量轮播图占有一个item长度
        } else {
            bannerViewHeight = (screenHeight - AppUiUtils.dpToPx(90) - AppUiUtils.dpToPx(80)) / AppUiUtils.dpToPx(bannerHeight); // 不占用
        }

        // Rows that fit, minus one, times four columns; the result is the number of list entries
        // placed on page one. With a 2340 px screen and 3 px per dp: (2340 - 270 - 240) / 300 = 6
        // rows, and (6 - 1) * 4 = 20 entries.
        bannerViewHeight = (bannerViewHeight - 1) * 4;

        EsLog.e(TAG, "showcount is == " + bannerViewHeight);

        // Entries from index bannerViewHeight onward spill to the other pages; with a capacity of
        // 20 and 50 entries, 30 are returned.
        for (int i = 0; i < list.size(); i++) {
            if (i < bannerViewHeight) {
                items.add(list.get(i));
            } else {
                otherPageData.add(list.get(i));
            }
        }


        // The adapter, grid, drag helper and click listener are set up only the first time; later
        // calls only replace the items.
        if (firstPageAdapter == null) {
            firstPageAdapter = new HomeAppAdapter(getActivity());
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, false);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (firstPageAdapter != null) {
                        AppInfo item = firstPageAdapter.getItems().get(position);
                        // Header items (PendingAppItem of type 4, as built by addHeaderItem) span
                        // all four columns; every other cell takes one column.
                        if (item instanceof PendingAppItem && ((PendingAppItem) item).type == 4) {
                            return 4;
                        }
                        return 1;
                    } else {
                        return 1;
                    }
                }
            });
            firstPageRecycler.setAdapter(firstPageAdapter);
            DragSortCallback callback2 = new DragSortCallback(firstPageAdapter);
            // The drag callback receives appList, the whole ordered list, rather than the page's
            // own items.
            callback2.setItems(appList);
            ItemTouchHelper helper2 = new ItemTouchHelper(callback2);
            helper2.attachToRecyclerView(firstPageRecycler);
            firstPageAdapter.setItemTouchHelper(helper2);
            firstPageAdapter.setListener(shortcutHelper);
            firstPageRecycler.setLayoutManager(gridLayoutManager);
        }
        views.add(firstPageView);
        firstPageAdapter.setItems(items);
        return otherPageData;
    }

    /**
     * Rebuilds every page from list: the first page, then as many other pages as the leftover
     * entries need, then the pager views and one dot per page. If the current page index equals
     * the new page count, that page no longer exists and the pager moves to the last page; for
     * example, index 2 with two pages moves to index 1.
     */
    private void updatePageView(List<AppInfo> list) {
        EsLog.e(TAG, "updatePageView list size is = " + list.size());

        List<View> views = new ArrayList<>();

        List left = buildFirstPage(views, list);

        EsLog.e(TAG, "other page data size is = " + left.size());

        if (left.size() > 0) {
            fillOtherPages(views, left); // 填充除了第一页外的其他页面
        }

        pagerAdapter.setViews(views);
        pageCount = views.size();
        pageDotgroup.removeAllViews();
        buildDots(views.size());

        pagerAdapter.notifyDataSetChanged();

        int currentItem = homePager.getCurrentItem();

        if (currentItem == views.size()) {
            homePager.setCurrentItem(views.size() - 1);
        }
    }


    @Override
    public void setPresenter(AppManageContract.AppManagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showApps(List<AppInfo> list, int plusCount) {
        // Reports the counts and schedules a rebuild from list on the main thread, then copies
        // list into appList and marks the list as loaded.
        reportAppCount(list.size(), plusCount);

        if (isAdded()) {
            // Posted only while the fragment is added.
            ExecutorHelper.getInstance().postMain(() -> updatePageView(list));
        }

        hideLoading();
        appList.clear();
        appList.addAll(list);
        listLoaded = true;

        //更新native广告
        ExecutorHelper.getInstance().execute(() -> {
            AdvertItem advertItem = AdvertManager.getInstance().buildAdvertItem();
            if (null == advertItem || appList.isEmpty()) {
                return;
            }
            //从本地找到下标
            int index = AppIndexManager.getInstance().getAppIndex(advertItem.getPackageName());
            if (index == 0) {
                advertItem.setSortIndex(1024);
                AppIndexManager.getInstance().saveIndex(advertItem.getPackageName(), 1024);
            } else {
                advertItem.setSortIndex(index);
            }
            ExecutorHelper.getInstance().postMain(() -> {
                appList.add(advertItem);
                AppIndexManager.getInstance().sortByIndex(appList);
                if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                    updatePageView(appList);
                }
            });
        });
    }

    /**
     * Creates one 8 dp dot with a 15 dp left margin per page and selects the dot that matches the
     * pager's current item. dotViews is cleared first so its indexes match the pages.
     */
    private void buildDots(int size) {
        dotViews.clear();
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUiUtils.dpToPx(8), AppUiUtils.dpToPx(8));
            layoutParams.leftMargin = AppUiUtils.dpToPx(15);
            imageView.setLayoutParams(layoutParams);
            dotViews.add(imageView);
            if (i == homePager.getCurrentItem()) {
                imageView.setImageResource(R.drawable.home_dot_selected);
            } else {
                imageView.setImageResource(R.drawable.home_dot_normal);
            }
            pageDotgroup.addView(imageView);
        }
    }

    /**
     * Splits otherDatas into pages of singleViewCount entries. Page views, recyclers and adapters
     * are reused by index and created only when a page index is new.
     */
    private void fillOtherPages(List<View> views, List<AppInfo> otherDatas) {

        int screenHeight = AppUiUtils.getScreenHeight(); //屏幕的高度
        int bannerHeight = 100;
        // Rows that fit, times four columns. With 2340 px and 3 px per dp: (2340 - 210 - 90) / 300
        // = 6 rows, or 24 entries per page. So 30 leftover entries give ceil(30 / 24) = 2 pages,
        // holding 24 and 6 entries.
        int singleViewCount = (screenHeight - AppUiUtils.dpToPx(70) - AppUiUtils.dpToPx(30)) / AppUiUtils.dpToPx(bannerHeight) * 4;


        int pageCount = (int) Math.ceil(otherDatas.size() * 1.0 / singleViewCount);

        if (getActivity() == null) {
            return;
        }


        LayoutInflater inflater = LayoutInflater.from(getActivity());
        RecyclerView otherRecycler;

        View otherPageView;

        for (int i = 0; i < pageCount; i++) {

            // 第一页不是recyclerview, 重用问题 重用view

            if (otherPageViews.isEmpty() || !(i + 1 <= otherPageViews.size())) {
                otherPageView = inflater.inflate(R.layout.home_other_layout, homePager, false);


                otherRecycler = otherPageView.findViewById(R.id.other_recycleview);
                otherRecyclers.add(otherRecycler);
                otherPageViews.add(otherPageView);
            } else {
                otherRecycler = otherRecyclers.get(i);
                otherPageView = otherPageViews.get(i);
            }

            HomeAppAdapter adapter;
            if (otherPageAdapters.isEmpty() || !(i + 1 <= otherPageAdapters.size())) {
                adapter = new HomeAppAdapter(getActivity());
                otherPageAdapters.add(adapter);
            } else {
                adapter = otherPageAdapters.get(i);
            }


            // The layout manager and adapter are set again on every rebuild, including for reused
            // recyclers.
            otherRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, false));
            otherRecycler.setAdapter(adapter);
            DragSortCallback otherCallback = new DragSortCallback(otherPageAdapters.get(i));
            otherCallback.setItems(appList);
            ItemTouchHelper otherHelper = new ItemTouchHelper(otherCallback);
            // The helper from the previous rebuild is kept as a tag on the recycler and detached
            // before the new one is attached, so only one drag helper handles touches on that
            // recycler.
            Object previousHelper = otherRecyclers.get(i).getTag(R.id.other_recycleview);
            if (previousHelper instanceof ItemTouchHelper) {
                ((ItemTouchHelper) previousHelper).attachToRecyclerView(null);
            }
            otherHelper.attachToRecyclerView(otherRecyclers.get(i));
            otherRecyclers.get(i).setTag(R.id.other_recycleview, otherHelper);

            otherPageAdapters.get(i).setItemTouchHelper(otherHelper);

            int start, end;
            // Slice bounds for page i, clamped to the list size on the last page.
            start = i * singleViewCount;
            end = (i + 1) * singleViewCount;

            if (end > otherDatas.size()) {
                end = otherDatas.size();
            }

            // subList gives the adapter a view over this page's range of otherDatas.
            adapter.setItems(otherDatas.subList(start, end));
            adapter.setListener(shortcutHelper);
            views.add(otherPageView);
        }
    }

    /**
     * Appends a full-width section header: a PendingAppItem of type 4 with the title as its name.
     */
    private void addHeaderItem(List<AppInfo> list, String title) {
        PendingAppItem headerPlus = new PendingAppItem();
        headerPlus.setType(4);
        headerPlus.setName(title);
        list.add(headerPlus);
    }

    /**
     * Sends the app counts at most once per DAY_IN_MILLIS. The last send time is kept in the
     * global_config store and defaults to 0, so the first call reports, and a call 23 hours after
     * the last one is skipped.
     */
    private void reportAppCount(int count, int plusCount) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        PrefStore store = new PrefStore(activity, "global_config");
        long time = (Long) store.get("report_appcount_time", Long.valueOf(0L));
        if (System.currentTimeMillis() - time >= DateUtils.DAY_IN_MILLIS) {
            JSONObject params = new JSONObject();
            try {
                params.put("allcount", count);
                params.put("installcount", plusCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ReportService.reportEvent("acount_appinlanuch", params);
            store.put("report_appcount_time", Long.valueOf(System.currentTimeMillis()));
        }
    }


    @Override
    public void showError(Throwable e) {
        e.printStackTrace();
        hideLoading();
    }

    @Override
    public void showEmptyState() {
    }

    @Override
    public void showAppDetail(AppInfo item) {
        if (item.getPackageName() != null && !TextUtils.isEmpty(item.getPackageName())) {
            AppIndexManager.getInstance().removeIndex(item.getPackageName());
        }
        if (!appList.isEmpty() && appList.contains(item)) {
            appList.remove(item);
            ExecutorHelper.getInstance().postMain(() -> updatePageView(appList));
        }
    }

    @Override
    public void showAppUpdated(AppInfo item) {
        refreshItem(item);
    }


    @Override
    public void showMessage(String msg) {
        if (!TextUtils.isEmpty(pendingPackage)) {
            ScannedAppItem info = AppInfoCache.getInstance().getAppInfo(pendingPackage);
            presenter.setAppEnabled(info, false);
            pendingPackage = "";
        }
    }

    /**
     * Removes every entry with the package; stepping i back after a removal rechecks the element
     * that moved into that slot.
     */
    private void removePackageFrom(List<AppInfo> list, String pkg) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPackageName().equals(pkg)) {
                list.remove(i--);
            }
        }
    }

    @Override
    public void onApksLoaded(List<ApkDataLite> datas, int hostCount, boolean force, boolean init) {
        if (datas != null) {
            dialog.setInstalledCount(datas.size());
            showInstallProgress();
            presenter.loadApps(datas, hostCount, force, init);
        }
    }


    @Override
    public void showAppAdded(AppInfo item) {
        //如果列表中已经存在，则覆盖之前
        if (!appList.isEmpty()) {
            String pkgName = item.getPackageName();
            if (!TextUtils.isEmpty(pkgName)) {
                for (int i = 0; i < appList.size(); i++) {
                    String newPkg = appList.get(i).getPackageName();
                    if (!TextUtils.isEmpty(newPkg) && newPkg.equals(pkgName)) {
                        appList.remove(appList.get(i));
                    }
                }
            }
        }
        // 为新装的app添加保存索引,为他排序
        if (AppIndexManager.getInstance().hasIndex(item.getPackageName())) {
            item.setSortIndex(AppIndexManager.getInstance().getAppIndex(item.getPackageName()));
        } else {
            item.setSortIndex(AppIndexManager.getInstance().getIndexCount());
            AppIndexManager.getInstance().saveIndex(item.getPackageName(), AppIndexManager.getInstance().getIndexCount());
        }
        appList.add(item);
        AppIndexManager.getInstance().sortByIndex(appList);
        // Pages are rebuilt on the main thread, and the work is posted there when this is called
        // from another thread. After each add the pager jumps to its last page and the dialog's
        // progress moves on.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updatePageView(appList);
            //安装完成后定位到最后一页
            homePager.setCurrentItem(pagerAdapter.getCount() - 1, true);
            dialog.advanceProgress();
        } else {
            ExecutorHelper.getInstance().postMain(new Runnable() {
                @Override
                public void run() {
                    updatePageView(appList);
                    homePager.setCurrentItem(pagerAdapter.getCount() - 1, true);
                    dialog.advanceProgress();
                }
            });
        }
        try {
            FirebaseTracker.getInstance().logEventWithPackage(AnalyticsConfig.homeAppInstallSuccEvent, item.getPackageName());
            JSONObject params = new JSONObject();
            params.put("package_name", item.getPackageName());
            // The item's install flags are tested for bit 256: if it is set, installstyle is
            // reported as ghost, otherwise as clone.
            boolean ghost = BitUtils.hasFlag(item.getInstallFlags(), 256);
            params.put("installstyle", ghost ? "ghost" : "clone");
            // source is first until hideInstallProgress marks newuser_install_app, and home
            // afterwards.
            if (!EventTracker.isShown("newuser_install_app")) {
                params.put("source", "first");
            } else {
                params.put("source", "home");
            }
            ReportService.reportEvent("addapp_success", params);

            CommonUtils.saveFeedback(false,"adas");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // As in showMessage, a pending package is enabled and cleared after the add.
        if (!TextUtils.isEmpty(pendingPackage)) {
            ScannedAppItem info = AppInfoCache.getInstance().getAppInfo(pendingPackage);
            presenter.setAppEnabled(info, false);
            pendingPackage = "";
        }
    }

    @Override
    public void onExtrasChanged(Bundle extras) {
        if (extras == null) {
            return;
        }
        String event = extras.getString(AppConstants.EVENT_ACTION_KEY, "");
        if (event.equals(AppConstants.EVENT_PRIVACY_KEY)) {
            String pkg = extras.getString(AppConstants.PRIVACY_PKGNAME_KEY, "");
            AppInfo item = findAppByPackage(pkg);
            if (item == null) {
                return;
            }
            refreshItem(item);
            if (!TextUtils.isEmpty(pkg)) {
                if (PrivacyShortcutManager.getInstance().hasCreatedShortcut(pkg)) {
                    presenter.openAppDetail(item);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVpnStatus(InviteInfo inviteInfo) {
        EsLog.e(TAG, "statusEventBus update state == " + inviteInfo.getStatus());
        int status = inviteInfo.getStatus();
        PendingAppItem passInfo;
        passInfo = (PendingAppItem) findAppByPackage("com.vpn.pkg");
        if (passInfo != null) {
            passInfo.setPosition(status);
            refreshItem(passInfo);
        }
    }

    /**
     * Searches the first page, then each other page in order, and returns the first item with the
     * package. It returns null for an empty name or no match. Only items currently placed on pages
     * are found, so locked packages removed in buildFirstPage are not.
     */
    public AppInfo findAppByPackage(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        if (firstPageAdapter != null) {
            List<AppInfo> app = firstPageAdapter.getItems();
            for (int i = 0; i < app.size(); i++) {
                if (!app.isEmpty()) {
                    if (pkg.equals(app.get(i).getPackageName())) {
                        return app.get(i);
                    }
                }
            }
        }


        for (int k = 0; k < otherPageAdapters.size(); k++) {
            HomeAppAdapter adapter = otherPageAdapters.get(k);
            for (int i = 0; i < adapter.getItems().size(); i++) {
                if (!adapter.getItems().isEmpty()) {
                    if (adapter.getItems().get(i).getPackageName().equals(pkg)) {
                        return adapter.getItems().get(i);
                    }

                }
            }
        }
        return null;
    }
}
