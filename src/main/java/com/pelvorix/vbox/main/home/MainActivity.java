/*
 * Home screen of the app: it hosts a two-page ViewPager, a toolbar with settings, share and
 * subscription icons, and a first-run flow. onCreate records launch counts, asks for missing
 * runtime permissions, starts services, posts an auto-connect request and may show a subscription
 * guide or a welcome dialog. A delayed Handler message auto-dismisses the welcome dialog, and its
 * dismissal opens the app picker. onActivityResult sends picked app lists to the registered
 * ApkListCallback listeners and finishes Google sign-in. onResume and onPause show and hide a
 * banner ad, and onDestroy releases the receiver, the listeners and the pending messages
 * registered in onCreate.
 */
package com.pelvorix.vbox.main.home;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.pelvorix.vbox.client.activity.ActivityManagerClient;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ServiceController;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.cms.ExecutorHelper;
import com.pelvorix.vbox.main.cms.PriceConfigManager;
import com.pelvorix.vbox.main.home.control.PrivacyShortcutManager;
import com.pelvorix.vbox.main.home.control.RecommendManager;
import com.pelvorix.vbox.main.home.control.RequestControlManager;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.home.advert.AdvertManager;
import com.pelvorix.vbox.main.home.adapters.MainPagerAdapter;
import com.pelvorix.vbox.main.analytics.AnalyticsConfig;
import com.pelvorix.vbox.main.analytics.FirebaseTracker;
import com.pelvorix.vbox.main.rate.RateDialogFragment;
import com.pelvorix.vbox.main.runtime.AppRunTimeManager;
import com.pelvorix.vbox.main.supershow.PermissionChecker;
import com.pelvorix.vbox.main.supershow.launcher.SuperShowLauncher;
import com.pelvorix.vbox.main.util.ScreenStatusReceiver;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.pelvorix.vbox.main.util.StatusBarHelper;
import com.pelvorix.vbox.main.util.ImageLoader;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.util.CountryUtils;
import com.pelvorix.vbox.main.util.UserStateUtils;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.vpn.GoogleBillingService;
import com.pelvorix.vbox.main.vpn.VpnGudieSubActivity;
import com.pelvorix.vbox.main.vpn.ProxyItem;
import com.pelvorix.vbox.interfaces.IVirtualCallback;
import com.pelvorix.vbox.server.x32.X32Helper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.cydezo.sdk.ads.ADMgr;
import com.cydezo.sdk.ads.base.BannerLoadData;
import com.bellevo.ui.statistics.ReportService;

import tracking.events.EventTracker;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends EsActivity {
    /**
     * Window in which a second back press on the non-first page exits instead of showing the
     * toast.
     */
    private static final int backExitIntervalMs = 2000;
    /**
     * Request code shared by startGoogleSignIn and onActivityResult, so the result branch only
     * parses sign-in data for that request.
     */
    private static final int googleSignInRequestCode = 9001;
    /**
     * Message code the handler reacts to; showWelcomeGuide posts it dismissDelayMs after showing
     * the dialog.
     */
    private static final int dismissDialogWhat = 258;
    private static final long dismissDelayMs = 2500L;
    /**
     * Static, so the last press time is kept across instances of this activity within the same
     * process.
     */
    private static long lastBackPressTime;
    /**
     * Callbacks that receive app lists returned by the picker; addInstallListener keeps out
     * duplicates.
     */
    private List<ApkListCallback> installListeners = new ArrayList<>();
    private ViewPager appViewPager;
    private GoogleSignInClient signInClient;
    /**
     * Toggled by the ShareGuide listener set in onCreate and reported with each share click as
     * hasGuide yes or no.
     */
    private boolean guidePopShowing = false;
    private ImageView settingMenu;
    private ImageView redPointView;
    private ImageView addSpeedMenu;
    private ImageView shareMenu;

    private ScreenStatusReceiver screenReceiver;

    private Dialog welcomeDialog;
    private boolean rateChecked = false;

    /**
     * Bound to the looper of the thread that creates the activity, so the dismiss runs on the UI
     * thread; only dismissDialogWhat is handled, and a null dialog is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == dismissDialogWhat) {
                if (welcomeDialog != null) {
                    welcomeDialog.dismiss();
                }
            }
        }
    };

    /**
     * Static flag set on the first gain of window focus; ResultCallbackStub shows a dialog only
     * once it is true.
     */
    static boolean windowFocused = false;

    /**
     * Binder callback that holds the activity only through a WeakReference, so a remote holder of
     * the stub does not keep a destroyed activity from being collected.
     */
    private static class ResultCallbackStub extends IVirtualCallback.Stub {
        private final WeakReference<MainActivity> activityRef;

        public ResultCallbackStub(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Drops the result when the activity is gone, finishing, or has not yet had window focus;
         * otherwise showResultDialog moves the work to the main thread.
         */
        @Override
        public void onResult(String tag, String content) throws RemoteException {
            MainActivity activity = activityRef.get();
            if (activity != null && MainActivity.windowFocused && !activity.isFinishing()) {
                activity.showResultDialog(tag, content);
            }
        }
    }


    /**
     * Posts a ProxyItem named "autoconnect" on the event bus; whichever subscriber handles
     * ProxyItem decides whether to connect.
     */
    private void startAutoConnect() {
        ProxyItem proxyItem = new ProxyItem();
        proxyItem.setName("autoconnect");
        EventBusUtils.post2(proxyItem);
    }

    /**
     * Returns true at most once for each distinct campaign number: it returns false below
     * Lollipop, when a subscription is recorded, when no price info exists, when the switch is off
     * or when activeNo is empty. Otherwise it returns false if activeNo equals the stored one, and
     * on success it stores the new number.
     */
    private boolean canShowVpnSubGuide() {
        // 低于5.0的不看条件
        if (!CommonUtils.isLollipopOrHigher()) {
            return false;
        }

        PriceConfigManager.PriceInfo pInfo = CmsVpnConfig.getPriceInfoD();
        boolean haveSubSucc = PrefsManager.getInstance().getBoolean("VPNSUBSUCCESS", false);
        if (haveSubSucc) {// 有订阅的都不看
            EsLog.d("canShowVpnSubGuide", "have sub");
            return false;
        }

        // Example: stored VPN_SUB_GUIDE_NO "3" and config activeNo "4" give true and store "4", so
        // the next launch with "4" returns false.
        if (pInfo != null) {
            if (!pInfo.switchOn) {
                EsLog.d("canShowVpnSubGuide", "active_switch false");
                return false;
            }
            String aNo = pInfo.activeNo;
            if (TextUtils.isEmpty(aNo)) {
                EsLog.d("canShowVpnSubGuide", "active_no null");
                return false;
            }
            String lastAno = PrefsManager.getInstance().getString("VPN_SUB_GUIDE_NO", "");
            if (lastAno.equals(aNo)) {
                EsLog.d("canShowVpnSubGuide", "active_no ===acno");
                return false;
            }

            //更新当前的acno
            PrefsManager.getInstance().putString("VPN_SUB_GUIDE_NO", pInfo.activeNo);
            //保存第一次使用的时间点
            long currentUseTime = AppRunTimeManager.getInstance().getTotalUsedTime();
            // Saves the app's total used time at the moment the guide becomes eligible, as the
            // start point for this campaign.
            PrefsManager.getInstance().putLong("VPN_SUB_GUIDE_FIRST_TIME", currentUseTime);
            return true;
        }

        return false;
    }

    //权限处理
    private void requestPhonePermissions() {
        // Runtime permission checks only apply from Marshmallow on; earlier releases grant these
        // permissions at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permList = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permList.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // Nothing is requested when both permissions are already granted; a failing request is
            // swallowed and the result arrives under request code 1000.
            if (permList.size() == 0) {
                return;
            }
            try {
                requestPermissions(permList.toArray(new String[permList.size()]), 1000);
            } catch (Exception ignore) {
            }
        }
    }

    //设置催评次数
    private void checkReminderTime() {
        // Both values are read before last_launch_time is overwritten, so lastTime still holds the
        // previous launch.
        long nums = PrefsManager.getInstance().getLong("last_notify_later");
        long lastTime = PrefsManager.getInstance().getLong("last_launch_time");

        long currentTime = System.currentTimeMillis();
        PrefsManager.getInstance().putLong("last_launch_time", currentTime);

        // A value of -1 skips its check, and 172800000 ms is 48 hours. Example: a previous launch
        // 50 hours ago passes the second branch and calls showReminder; one 10 hours ago does not.
        if (nums != -1 && currentTime > nums &&
                currentTime - nums >= 172800000L) {
            showReminder();
        } else if (lastTime != -1 && currentTime > lastTime &&
                currentTime - lastTime >= 172800000L) {
            showReminder();
        }
    }

    private void showReminder() {

    }


    /**
     * Reads the action extra that launch() puts in the intent. The colour module action reports an
     * event and opens the colour launcher for a fixed package, and "action_fromtag_loading" opens
     * the sticker module; any other value does nothing.
     */
    private void handleShortcutIntent() {
        String shortcutAction = getIntent().getStringExtra(AppConstants.SHORTCUT_ACTIVITY_LAUNCH);
        EsLog.e("shortcut_activity_launch", "onCreate: " + shortcutAction);
        if (!TextUtils.isEmpty(shortcutAction) && shortcutAction.equals(AppConstants.COLOR_MODULE_TAG)) {

            JSONObject loading = new JSONObject();
            try {
                loading.put(
                        "package_name",
                        "com.whatsapp");
                loading.put(
                        "startWith",
                        "color");
                ReportService.reportEvent("start_app_shortcut", loading);
            } catch (Exception e) {
            }

            SelectColorLaunchActivity.start(this, "com.whatsapp");
        } else if (!TextUtils.isEmpty(shortcutAction) && shortcutAction.equals("action_fromtag_loading")) {
            Intent intent = new Intent(this, StickerModuleActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Runs on every dismissal, automatic or manual. Removing the pending message stops a stale
     * dismiss from reaching a later dialog, and the showAppList flag makes the app picker open
     * only on the first dismissal.
     */
    private void onWelcomeDismissed() {
        if (welcomeDialog != null) {
            welcomeDialog = null;
        }
        handler.removeMessages(dismissDialogWhat);

        if (!EventTracker.hasFlag("showAppList")) {
            EventTracker.setFlag("showAppList");
            ListAppActivity.start(this, "addapp_dialog_from_newuser");
        }
    }

    //监听屏幕状态变化
    private void registerScreenReceiver() {
        // Registered here and unregistered in onDestroy; the receiver object is kept in a field so
        // the same instance can be released.
        screenReceiver = new ScreenStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }


    private void reportHomeShownDelayed() {
        // Defers the start report by 500 ms on the current thread's looper; it is called both from
        // onResume and from page selection of page 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ReportService.reportStart();
            }
        }, 500);
    }

    private void showWelcomeGuide() {
        // The dialog and its dismiss listener are built once and reused on later calls.
        if (welcomeDialog == null) {
            welcomeDialog = new WelcomeDialog(this);
            welcomeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onWelcomeDismissed();
                }
            });
        }


        welcomeDialog.show();
        ReportService.reportEvent("newuser_guide_show");
        TraceHelper.logEvent("newuser_guide_show");
        CommonUtils.saveFeedback(false,"negs");
        EventTracker.setFlag("show_newuser_welcome_guide");

        // Schedules the auto-dismiss after 2500 ms; a manual dismiss first removes this message in
        // onWelcomeDismissed.
        handler.sendEmptyMessageDelayed(dismissDialogWhat, dismissDelayMs);
    }

    private void checkGoogleBind() {
        //check自己存储
        String email = PrefsManager.getInstance().getString("personEmail");
        // The bind prompt appears only when no email is stored and the bindgpguide flag is unset.
        // The flag is written before the dialog is shown, so the prompt is offered once even if
        // the user never confirms.
        boolean gpguide = PrefsManager.getInstance().getBoolean("bindgpguide", false);
        if (!TextUtils.isEmpty(email)) {
            //已经绑定google
        } else {
            //之前没有引导过，那么弹出绑定gp
            //弹出之后，保存一个gpguide，表示已经引导过弹窗了。
            if (!gpguide && CommonUtils.isLollipopOrHigher()) {
                // Must run before startGoogleSignIn, which reads signInClient without a null
                // check.
                initSignInClient(this);
                PrefsManager.getInstance().putBoolean("bindgpguide", true);
                ReportService.reportEvent("vpn_reward_dialog_show");
                //显示弹窗，
                if (!isDestroyed()) {
                    DialogUtils.getInstance().showBindGpDialog(this, new DialogUtils.EmptyDialogCallback() {
                        @Override
                        public void onConfirm() {
                            //拉取登录
                            startGoogleSignIn();

                            ReportService.reportEvent("vpn_reward_dialog_btn_click");
                        }
                    });
                }

            }
        }
    }

    /**
     * Precondition: initSignInClient has set signInClient; the result returns to onActivityResult
     * under googleSignInRequestCode.
     */
    private void startGoogleSignIn() {
        //直接启动google sign
        Intent signInIntent = signInClient.getSignInIntent();
        startActivityForResult(signInIntent, googleSignInRequestCode);
    }

    public void showFirstPage() {
        if (appViewPager != null)
            appViewPager.setCurrentItem(0);
    }

    /**
     * Two independent parts: any OK result with data is checked for an app list, whatever the
     * request code, and the sign-in request is handled afterwards even when the result is not OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK && intent != null) {
            if (intent.hasExtra("back_from") && "ListAppFragment".equals(intent.getStringExtra("back_from"))) {
                ReportService.reportEvent("addapp_dialog_back_home");
                TraceHelper.logEvent("addapp_dialog_back_home");
            }
            // Every registered listener gets the same list and mode, with both boolean flags
            // false.
            ArrayList appList = intent.getParcelableArrayListExtra("va.extra.APP_INFO_LIST");
            // Defaults to 32 when absent; the log treats 32 as clone mode and 256 as ghost mode.
            int installMode = intent.getIntExtra("installMode", 32);
            EsLog.e("installApk-ui", " clone:" + (installMode == 32) + "   ghost:" + (installMode == 256) + "");
            if (appList != null) {
                for (ApkListCallback callback : installListeners) {
                    callback.onApksLoaded(appList, installMode, false, false);
                }
            }
        }

        if (requestCode == googleSignInRequestCode) {
            // A cancelled or failed sign-in makes getResult throw ApiException, which lands in the
            // catch below.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {

                GoogleSignInAccount acct = task.getResult(ApiException.class);
                if (acct != null) {
                    reportGoogleBindResult("succ", "");
                    String personName = acct.getDisplayName();
                    String personGivenName = acct.getGivenName();
                    String personFamilyName = acct.getFamilyName();
                    String personEmail = acct.getEmail();
                    String personId = acct.getId();
                    Uri personPhoto = acct.getPhotoUrl();

                    // Profile fields are stored under fixed keys; checkGoogleBind later reads
                    // personEmail to decide that an account is already bound.
                    PrefsManager.getInstance().putString("personName", personName);
                    PrefsManager.getInstance().putString("personGivenName", personGivenName);
                    PrefsManager.getInstance().putString("personFamilyName", personFamilyName);
                    PrefsManager.getInstance().putString("personEmail", personEmail);
                    PrefsManager.getInstance().putString("personId", personId);
                    if (personPhoto != null && !TextUtils.isEmpty(personPhoto.toString())) {
                        PrefsManager.getInstance().putString("personPhoto", personPhoto.toString());
                    }
                    // The server-side bind runs only when the account returned a non-empty email.
                    if (!TextUtils.isEmpty(personEmail)) {
                        RequestControlManager.getInstance().bindGoogleAccount(this,personEmail);
                    }

                    if (!CmsVpnConfig.isDeveloper() && CountryUtils.isChinaRegion()) {
                        return;
                    }
                }

            } catch (ApiException e) {

                // Reports the failure with the ApiException status code as text, then tells the
                // user with a toast.
                reportGoogleBindResult("error", e.getStatusCode() + "");

                Toast.makeText(this, getResources().getString(R.string.gp_bind_exception), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends one vpn_reward_dialog_gp_bind_res event carrying the outcome in res and the detail in
     * msg.
     */
    private void reportGoogleBindResult(String key, String value) {
        JSONObject object = new JSONObject();
        try {
            object.put("res", key);
            object.put("msg", value);
            ReportService.reportEvent("vpn_reward_dialog_gp_bind_res", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing an absent callback is a no-op.
     */
    public void removeInstallListener(ApkListCallback callback) {
        if (installListeners.contains(callback)) {
            installListeners.remove(callback);
        }
    }

    /**
     * Start failures are swallowed, so the home screen still opens if the billing service cannot
     * start.
     */
    private void startBillingService() {
        try {
            Intent i = new Intent(MainActivity.this, GoogleBillingService.class);
            startService(i);
        } catch (Exception e) {

        }
    }

    /**
     * Calling canShowVpnSubGuide consumes the campaign number, so the subscription guide opens at
     * most once per number.
     */
    private void showVpnGuideIfNeeded() {
        // 显示vip专享弹框
        if (canShowVpnSubGuide()) {
            startActivity(new Intent(this, VpnGudieSubActivity.class));
        }
    }


    /**
     * Page 0 is a secondary page, so back there returns to page 1 instead of leaving.
     */
    @Override
    public void onBackPressed() {
        //首页的时候进行双击确认弹框
        if (appViewPager.getCurrentItem() == 0) {
            appViewPager.setCurrentItem(1);
        } else {
            long nowTime = System.currentTimeMillis();

            if ((nowTime - lastBackPressTime) > backExitIntervalMs) {//当两次按键时间大于2秒时，则不退出
                Toast.makeText(this, R.string.double_click_exit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = nowTime;
            } else {// 否则退出程序
                // Example: a press at 10000 ms after one at 9000 ms is within 2000 ms and reaches
                // here. The first such exit for a user without the two flags shows JoinUsDialog
                // instead of finishing, and later ones call finish.
                if (!EventTracker.hasFlag("first_time_back_back") && !EventTracker.hasFlag("have_launched_app")) {
                    EventTracker.setFlag("first_time_back_back");
                    JoinUsDialog.display(this);
                } else {
                    finish();
                }
            }
        }
    }

    private ValueAnimator animator;

    /**
     * Order matters: views are looked up before updateToolbar and the listeners use them, and the
     * pager is set up before the page change listener is attached. The screen receiver registered
     * here is released in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AdvertManager.getInstance().refresh();

        // One-time migration guarded by a persisted flag, so it runs on the first launch after the
        // flag is introduced only.
        if (!EventTracker.hasFlag("change_old_id")) {
            PrivacyShortcutManager.getInstance().migrateIconIndexes();
            EventTracker.setFlag("change_old_id");
        }

        StatusBarHelper.setup(this, false, R.drawable.shape_gradient_title);
        StatusBarHelper.setup(this, false, R.drawable.shape_gradient_title);
        settingMenu = (ImageView) findViewById(R.id.menu_setting);
        redPointView = (ImageView) findViewById(R.id.iv_red_point);
        addSpeedMenu = (ImageView) findViewById(R.id.menu_add_speed);
        shareMenu = (ImageView) findViewById(R.id.menu_share);

        //右上角vip连接按钮
        boolean isvip = PrefsManager.getInstance().getBoolean("VPNSUBSUCCESS", false);
        // The icon is visible either way; only non-subscribers get the animated image and the show
        // event.
        if (isvip) {//如果已经是vip  那么不显示角标
            addSpeedMenu.setVisibility(View.VISIBLE);
        } else {
            addSpeedMenu.setVisibility(View.VISIBLE);

            ReportService.reportEvent("home_right_vip_icon_show");
            ImageLoader.getInstance().load(this, R.mipmap.vip_gif, 3, addSpeedMenu);

        }

        addSpeedMenu.setOnClickListener(view -> {
            ReportService.reportEvent("home_right_vip_icon_click");
            Intent intent1 = new Intent(MainActivity.this, VipMember1Activity.class);
            startActivity(intent1);
        });

        shareMenu.setOnClickListener((View v) -> {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_content) + "https://play.google.com/store/apps/details?id=com.example.cloner");
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_to)));
            try {
                FirebaseTracker.getInstance().logEvent("share_guide");
                JSONObject json = new JSONObject();
                // Records whether the share guide popup was showing at the time of the click.
                json.put("hasGuide", guidePopShowing ? "yes" : "no");
                ReportService.reportEvent("share_guide", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });


        TabLayout appTabLayout = (TabLayout) findViewById(R.id.app_tablayout);
        appViewPager = (ViewPager) findViewById(R.id.app_viewpager);


        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        appViewPager.setAdapter(pagerAdapter);
        // Opens on page 1, the home page; page 0 is reached by swiping, and back on it returns
        // here.
        appViewPager.setCurrentItem(1);
        appViewPager.addOnPageChangeListener(pageChangeListener);

        updateToolbar(0);

        appTabLayout.setVisibility(View.GONE);

        int count = PrefsManager.getInstance().getInt("launchhomeCount");
        // Example: a stored count of 0 records the first launch time and stores 1; later launches
        // only increment.
        if (count == 0) {
            PrefsManager.getInstance().putLong("homeFirstlaunchTime", System.currentTimeMillis());
        }
        PrefsManager.getInstance().putInt("launchhomeCount", count + 1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Queries usage stats from time 0 to now and only logs package names and last-used
            // times; without usage access the list may be empty.
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService("usagestats");
            List<UsageStats> list = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, System.currentTimeMillis());
            if (list != null) {
                for (UsageStats stat : list) {
                    EsLog.e("recent act", "time:"
                            + stat.getLastTimeUsed() + " pkg:"
                            + stat.getPackageName());
                }
            }
        }
        checkReminderTime();


        init();

        requestPhonePermissions();

        // The listener is a static hook, so onDestroy sets it back to null to avoid holding this
        // activity.
        ShareGuide.setListener(new ShareGuide.ShareGuideListener() {
            @Override
            public void onPopupDismissed() {
                EsLog.d("isGuidePopShow", "isGuidePopShow = false");
                guidePopShowing = false;
            }

            @Override
            public void onPopupShown() {
                EsLog.d("isGuidePopShow", "isGuidePopShow = true");
                guidePopShowing = true;
            }
        });

        ServiceController.getInstance().start();
        VipMemberManager.getInstance().initVipData();
        // In single mode the residue-day update runs on a background executor, not the UI thread.
        if (VipMemberManager.getInstance().isSingleMode()) {
            ExecutorHelper.getInstance().execute(() -> VipMemberManager.getInstance().updateResidueDays());
        }

        handleShortcutIntent();

        CountryUtils.getNetCountry();
        RequestControlManager.getInstance().fetchInviteCodeIfMissing(this);
        RecommendManager.getInstance().tryAutoLinkVpn(this);
        // 自动连接VPN
        startAutoConnect();
        showVpnGuideIfNeeded();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            X32Helper.init();
        }
        registerScreenReceiver();
        // A new user's welcome shows once; its dismissal opens the app picker.
        if (!EventTracker.hasFlag(AppConstants.SHOW_NEWUSER_WELCOME_GUIDE)) {
            showWelcomeGuide();
        }

        // Asks the virtual app manager to launch a fixed package with flags 0 on every creation of
        // this activity.
        ActivityManagerClient.getInstance().launchPackage("com.whatsapp", 0);

    }

    /**
     * Undoes what onCreate set up: the share guide hook and popup, stale input method references,
     * the pending auto-dismiss message and the screen receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareGuide.setListener(null);
        ShareGuide.dismissPopup();
        // Nulls input method fields that still point at views of this activity, so they do not
        // keep it reachable after destruction.
        clearInputMethodViews(this);

        handler.removeMessages(dismissDialogWhat);
        unregisterReceiver(screenReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, which loads and shows the banner under the same "BannerMain" key
        // for non-subscribers.
        ADMgr.I().HideBanner("BannerMain");
    }

    /**
     * Runs on every return to the screen: the home-shown events fire only when page 1 is current,
     * and the toolbar is refreshed for the current page.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AppUiUtils.checkClipboardInvite(this);

        if (appViewPager != null && appViewPager.getCurrentItem() == 1) {
            ReportService.reportEvent("hp_show");
            FirebaseTracker.getInstance().logEvent(AnalyticsConfig.homeShowEvent);
            TraceHelper.logEvent("hp_show");
            reportHomeShownDelayed();
        }

        //新用户设置标志位
        if (UserStateUtils.isLaunchedToday()) {
            ReportService.reportEvent("hp_show_new");
            TraceHelper.logEvent("hp_show_new");
        }

        CommonUtils.saveFeedback(false,"hps");

        if (!rateChecked) {
            // rateChecked starts false, so this check runs on each resume.
            RateDialogFragment.showRateDialogIfAllowed(this, false);
        }
        // The share guide points at the share icon on the launch the cloud share config names.
        ShareGuide.show(this, shareMenu);


        if (appViewPager != null) {
            updateToolbar(appViewPager.getCurrentItem());
        }

        // When the permission check passes, the launcher starts with a fixed user name and a
        // folder of that name at the root of external storage.
        if (PermissionChecker.check()) {
            String userName = "wamp4";
            String filePath = Environment.getExternalStorageDirectory() + "/" + userName;
            SuperShowLauncher.launch(MainActivity.this, userName, filePath);
        }

        // Subscribers get no banner; the subscription flag is read again so a purchase made
        // elsewhere takes effect on the next resume.
        boolean isvip = PrefsManager.getInstance().getBoolean("VPNSUBSUCCESS", false);
        if (!isvip) {

            // 加载banner
            ADMgr.I().LoadBanner(new BannerLoadData("BannerMain", this, null));
            ADMgr.I().ShowBanner("BannerMain");
        }
    }

    /**
     * Only sets the flag to true; losing focus does not clear it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            windowFocused = true;
        }
    }

    /**
     * Entry point for shortcuts: the data string is read back by handleShortcutIntent in onCreate.
     */
    public static void launch(Context context, String data) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(AppConstants.SHORTCUT_ACTIVITY_LAUNCH, data);
        context.startActivity(intent);
    }

    /**
     * Ignores a listener that is already registered, so each one is called once per result.
     */
    public void addInstallListener(ApkListCallback listener) {
        if (!installListeners.contains(listener)) {
            installListeners.add(listener);
        }
    }

    private void init() {
    }


    private void updateToolbar(final int position) {
        // The toolbar is always laid out for the home page
        final int page = 1;
        TextView title = (TextView) findViewById(R.id.title_main_content);
        ImageView redPointView = (ImageView) findViewById(R.id.iv_red_point);
        ImageView checkView = (ImageView) findViewById(R.id.menu_setting);

        // With page fixed at 1, the toolbar shows the app name, the menu icon, the share icon and
        // the subscription icon.
        title.setText(getString(page == 1 ? R.string.app_name : R.string.plugin_store));
        checkView.setImageResource(page == 1 ? R.drawable.home_menu : R.drawable.icon_white_back);
        shareMenu.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
        addSpeedMenu.setVisibility(page == 1 ? View.VISIBLE : View.INVISIBLE);

        if (page == 0) ReportService.reportEvent("store_page_show");

        // The red point shows until the settings icon is first clicked, which sets
        // SHOW_REDPOINT_KEY.
        if (!EventTracker.hasFlag(AppConstants.SHOW_REDPOINT_KEY) && CommonUtils.isLollipopOrHigher())
            redPointView.setVisibility(View.VISIBLE);

        if (page == 0) redPointView.setVisibility(View.GONE);

        checkView.setOnClickListener(v -> {
            if (page == 1) {
                ReportService.reportEvent("hp_settings_click");
                TraceHelper.logEvent("hp_settings_click");

                CommonUtils.saveFeedback(false,"hptc");

                startActivity(new Intent(this, SettingActivity.class));

                // Hides the badge and sets the flag only the first time, so later clicks do not
                // touch the badge.
                if (!EventTracker.hasFlag(AppConstants.SHOW_REDPOINT_KEY)) {
                    redPointView.setVisibility(View.GONE);
                    EventTracker.setFlag(AppConstants.SHOW_REDPOINT_KEY);
                }
            } else if (page == 0) {
                appViewPager.setCurrentItem(1, true);
            }
        });
    }


    // Clears the input method manager's references to views of this context
    public static void clearInputMethodViews(Context context) {
        // Does nothing for a null context or a missing input method service.
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // The three private field names are looked up by reflection; a field missing on a platform
        // release raises an exception that is caught and logged, and the loop moves on.
        String[] viewNames = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        for (String viewName : viewNames) {
            try {
                Field objFiled = imm.getClass().getDeclaredField(viewName);
                if (!objFiled.isAccessible()) {
                    objFiled.setAccessible(true);
                }
                Object objGet = objFiled.get(imm);
                if (objGet != null && (objGet instanceof View)) {
                    View view = ((View) objGet);

                    // Only views of this context are cleared; a view of another context ends the
                    // loop, leaving any later fields unchecked.
                    if (view.getContext() == context) {
                        objFiled.set(imm, null);
                    } else {
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one;
     * FLAG_IMMUTABLE keeps the sender from changing the intent.
     */
    public static PendingIntent buildRestartIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }


    /**
     * May be called from a binder thread, so the dialog is built on the main thread via postMain.
     */
    private void showResultDialog(final String tag, final String content) {
        ExecutorHelper.getInstance().postMain(new Runnable() {
            @Override
            public void run() {
                // The host and finishing state are checked again on the main thread, because the
                // activity can close between posting and running.
                if (getHostActivity() != null && !MainActivity.this.isFinishing() && getHostContext() != null) {
                    new RuntimeErrorDialog(getHostContext(), content).show();
                }
            }
        });
    }

    //viewpager page changed listener
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Keeps the toolbar and home-shown reports in step with swipes, matching what onResume
        // does for page 1.
        @Override
        public void onPageSelected(int position) {
            updateToolbar(position);
            if (position == 1) {
                ReportService.reportEvent("hp_show");
                FirebaseTracker.getInstance().logEvent(AnalyticsConfig.homeShowEvent);
                TraceHelper.logEvent("hp_show");
                reportHomeShownDelayed();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    //google sign client
    private void initSignInClient(Activity activity) {
        // DEFAULT_SIGN_IN with requestEmail asks for the basic profile and email address that
        // onActivityResult stores.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        signInClient = GoogleSignIn.getClient(activity, options);
    }

}
