/*
 * Shows a branded loading screen while a cloned app is launched inside the virtual engine, then
 * hands control to that app and reports how the launch went. The static startApp builds the launch
 * intent, checks the engine and reports a start event, then starts this activity with extras.
 * onCreate reads those extras in initLaunch, which may first divert to UnLockNumberActivity, picks
 * an icon, may show a recommend banner, and then calls waitAndLaunch. The activity runs once:
 * onResume arms a timeout report, onPause reports success if the launch was dispatched and then
 * finishes, and onDestroy reports the elapsed start time.
 */
package com.pelvorix.vbox.main.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AssistantBundles;
import com.pelvorix.vbox.client.activity.ActivityManagerClient;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.AsyncExecutor;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.client.assistant.framesurfaceview.FrameSurfaceView;
import com.pelvorix.vbox.main.cms.ExecutorHelper;
import com.pelvorix.vbox.main.supershow.anim.frame.AnimType;
import com.pelvorix.vbox.main.supershow.anim.frame.FrameAnimator;
import com.pelvorix.vbox.main.home.control.PrivacyShortcutManager;
import com.pelvorix.vbox.main.home.control.RecommendManager;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.ScannedAppItem;
import com.pelvorix.vbox.main.home.apps.AppInfoCache;
import com.pelvorix.vbox.main.lock.AppLockPreferences;
import com.pelvorix.vbox.main.lock.UnLockNumberActivity;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.util.BitUtils;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.UserStateUtils;
import com.pelvorix.vbox.main.widgets.RingLoadingView;
import com.bellevo.ui.inf.LibActivityManager;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibPackageManager;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tracking.events.EventTracker;

/**
 * Loading screen shown between a tap on a cloned app and that app's own first screen; it finishes
 * itself as soon as it leaves the foreground.
 */
public class LoadingActivity extends EsActivity {
    /**
     * Intent extra keys shared by startApp, initLaunch and the relay intent sent to
     * UnLockNumberActivity; the spellings must match on both sides or the extras are lost.
     */
    private static final String unlockSuccessKey = "UNLCOK_SUCCESS";
    private static final String modelArgumentKey = "MODEL_ARGUMENT";
    private static final String intentKey = "KEY_INTENT";
    private static final String userKey = "KEY_USER";
    private static final String appNameKey = "KEY_APP_NAME";
    private static final String darkTypeKey = "DARK_TYPE";
    private static final String launchBundleKey = "LANUCHE_BUNDLE";
    private String packageName;

    private ImageView loadingIcon;
    private RingLoadingView loadingRing;
    private LinearLayout loadingLayout;
    private ScannedAppItem appModel;

    private String appName = "";

    private Handler handler;
    private Dialog dialog;

    private long startTime;
    private String fromTag;

    private static final String facebookPackage = "com.facebook.katana";
    /**
     * Delay before timeoutRunnable fires; 10 seconds by default, raised to 12 seconds in
     * initLaunch for facebookPackage before onResume posts it.
     */
    private long timeoutMillis = 10 * 1000L;

    private FrameSurfaceView bannerView;
    private AnimatorSet experienceAnimator;

    /**
     * recommendShown is set by showRecommendBanner and makes initLaunch delay the launch;
     * recommendEnabled is cleared by the banner button so that delayed launch is skipped.
     */
    private boolean recommendShown = false;
    private boolean recommendEnabled = true;
    private TextView appNameView;

    private FrameAnimator pendingTask;

    /**
     * Set in the waitAndLaunch callback, possibly off the main thread, and read in onPause to
     * decide whether to report a successful start.
     */
    private volatile boolean appLaunched = false;

    /**
     * Written by startApp for types 3 and -1 and read by reportStartSuccess when the app name
     * contains "Color Mode"; it is static, so it keeps the last launch's value.
     */
    public static String startWithMode = "";

    /**
     * Copied from startApp's argument so reportStartSuccess can label the event "installStart" or
     * "start".
     */
    public static boolean installStart;

    /**
     * Posted in onResume and removed in onPause and onDestroy, so it runs only if the activity
     * stays in the foreground for timeoutMillis; it records the no-response show event and
     * swallows any exception.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isFinishing()) {
                    return;
                }
                reportDialogShow();
            } catch (Exception e) {

            }
        }
    };
    private Bundle launchBundle;

    /**
     * Reads the extras written by startApp, enforces the app lock, sets the icon, builds the
     * launch intent for shortcut starts, and either launches right away or after the recommend
     * banner delay.
     */
    private void initLaunch() {
        loadingRing = (RingLoadingView) findViewById(R.id.loading_ring);
        loadingIcon = (ImageView) findViewById(R.id.loading_icon);
        appNameView = (TextView) findViewById(R.id.tv_appName);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);

        packageName = getIntent().getStringExtra(modelArgumentKey);
        fromTag = getIntent().getStringExtra(AppConstants.SHORTCUT_ACTIVITY_LAUNCH);
        int type = getIntent().getIntExtra(darkTypeKey, -1);
        int userId = getIntent().getIntExtra(userKey, -1);
        appName = getIntent().getStringExtra(appNameKey);
        launchBundle = getIntent().getBundleExtra(launchBundleKey);
        Intent launchIntent = getIntent().getParcelableExtra(intentKey);

        // The lock check runs only when the unlock-success extra is absent; startApp sets it for
        // types up to 1 with no share tag, so other starts reach this check.
        if (TextUtils.isEmpty(getIntent().getStringExtra(unlockSuccessKey))) {
            if (isAppLocked(this, packageName)) {
                // Forwards every extra to the unlock screen, with a fresh launch intent in place
                // of the one received, then finishes so this screen does not stay under it.
                Intent intent = new Intent();
                intent.setClass(this, UnLockNumberActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra(userKey, userId);
                if (type != -1) {
                    intent.putExtra(darkTypeKey, type);
                }
                intent.putExtra(appNameKey, appName);
                intent.putExtra(modelArgumentKey, packageName);
                if (launchBundle != null) {
                    intent.putExtra(launchBundleKey, launchBundle);
                }
                if (!TextUtils.isEmpty(fromTag)) {
                    intent.putExtra(AppConstants.SHORTCUT_ACTIVITY_LAUNCH, fromTag);
                }
                Intent startIntent = LibAppPluginOps.getLaunchIntent(packageName, userId);
                intent.putExtra(intentKey, startIntent);
                startActivity(intent);
                finish();
                return;
            }
        }

        // A package missing from the cache ends setup here; nothing is launched, and the screen
        // stays until it is paused or the timeout report fires.
        appModel = AppInfoCache.getInstance().getAppInfo(packageName);

        if (appModel == null) return;

        // Type -1 marks a plain start: a privacy shortcut icon wins, then a bundled drawable for
        // the hard-coded package, then the cached app icon. Any other type asks
        // PrivacyShortcutManager for a themed icon of that type.
        if (type == -1) {
            int id = PrivacyShortcutManager.getInstance().getIconResId(packageName);
            if (id != 0) {
                loadingIcon.setImageDrawable(getResources().getDrawable(id));
            } else {
                if (packageName.equals("com.whatsapp")) {
                    loadingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_whatsapp_normal));
                } else {
                    Drawable drawable = appModel.icon;
                    loadingIcon.setImageDrawable(drawable);
                }
            }

        } else {
            loadingIcon.setImageDrawable(PrivacyShortcutManager.getInstance().getWhatsAppIcon("com.whatsapp", type));
        }

        // Shortcut starts tagged with the color module build their own launch intent, since the
        // shortcut may not carry one; the engine must be ready before getLaunchIntent is called,
        // and user 0 is used here.
        if (!TextUtils.isEmpty(fromTag) && fromTag.equals(AppConstants.COLOR_MODULE_TAG)) {
            LibAppPluginOps.waitForEngine();

            if (launchIntent == null) {
                launchIntent = LibAppPluginOps.getLaunchIntent(packageName, 0);

                // An app named "WhatsApp+" gets type 0 so the theme check below can apply a color
                // theme to it.
                if (appName.equals("WhatsApp+")) {
                    type = 0;
                }
                // The open bundle gets the same sticker, floating view and grant flags that
                // startApp adds, read from the same preferences and tracker key.
                Bundle bundle = AssistantBundles.createOpenBundle(type);

                boolean fswitch = PrefsManager.getInstance().getBoolean("floating_sticker_switch", false);
                if (fswitch) {
                    bundle.putString(AssistantBundles.KEY_MAGIC_STICKER, "sticker");
                }

                boolean floatviewswitch = PrefsManager.getInstance().getBoolean("flotview_switch", false);
                if (floatviewswitch) {
                    bundle.putString(AssistantBundles.KEY_FLOATING_VIEW, "floatview");
                }

                boolean isratconfig = EventTracker.hasTracked("sticker_grant_authorization");
                if (isratconfig) {
                    bundle.putString(AssistantBundles.KEY_FLOATING_VIEW_GRANT, "floatviewgrant");
                }

                String modeValue = VipMemberManager.getInstance().getSelectedThemeName();
                // A selected theme other than "normal" marks the bundle with module value 3 and
                // the theme name; reportShortcutStart later reads this value back from the intent
                // extras.
                if (type == 0 && !TextUtils.isEmpty(modeValue) && !modeValue.equalsIgnoreCase("normal")) {
                    bundle.putInt("KEY_HAS_OPEN_DATKMODULE", 3);
                    bundle.putString("KEY_COLOR_MODULE_COLOR_NAME", modeValue);
                }

                if (launchIntent != null) {
                    launchIntent.putExtras(bundle);
                }
            }

            // Reported after the extras are set, so reportShortcutStart can work out the
            // "startWith" value from them.
            ReportService.reportStart();
            reportShortcutStart(packageName, launchIntent);
        }


        // Must happen here, in onCreate, because onResume reads timeoutMillis when it posts the
        // timeout.
        if (facebookPackage.equals(packageName)) {
            timeoutMillis = 12 * 1000L;
        }

        // Without a launch intent there is nothing to start; the screen stays until paused or
        // timed out.
        if (null == launchIntent) {
            return;
        }

        if (packageName.equals("com.whatsapp")) {
            // Recommend
            showRecommendBanner();
        }

        // When the banner is showing, the launch waits for the stored number of seconds, 5 if
        // unset, so a stored value of 3 gives a 3000 ms delay. The callback rechecks
        // recommendEnabled and isFinishing so that a banner click or an early finish cancels the
        // launch.
        if (recommendShown) {
            int showtime = PrefsManager.getInstance().getInt("show_recommend_time", -1);
            if (showtime == -1) {
                showtime = 5;
            }

            final Intent finalLaunchIntent = launchIntent;
            ExecutorHelper.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recommendEnabled && !isFinishing()) {
                        waitAndLaunch(userId, finalLaunchIntent);
                    }
                }
            }, showtime * 1000);
        } else {
            waitAndLaunch(userId, launchIntent);
        }

    }

    /**
     * Swaps the plain loading layout for a banner layout: white icon and text, a 150 dp header, a
     * looping frame animation and a pulsing button that opens MainActivity instead of the app.
     */
    private void showRecommendBanner() {
        if (RecommendManager.getInstance().shouldShowRecommend()) {
            findViewById(R.id.loading_framlayout_image).setVisibility(View.GONE);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_white);
            loadingIcon.setImageDrawable(drawable);
            appNameView.setTextColor(getResources().getColor(R.color.color_white));
            loadingLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUiUtils.dpToPx(150)));
            findViewById(R.id.rl_loading_banner).setVisibility(View.VISIBLE);
            bannerView = (FrameSurfaceView) findViewById(R.id.loading_banner);
            TextView bannerExperience = (TextView) findViewById(R.id.loading_experience);
            bannerView.setVisibility(View.VISIBLE);
            bannerExperience.setVisibility(View.VISIBLE);
            // Each 1500 ms cycle scales the button from 1 to 1.1 and back on both axes and repeats
            // without end; experienceAnimator keeps the set so onDestroy can cancel it.
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(bannerExperience, "scaleX", 1, 1.1f, 1);
            animator1.setRepeatCount(ObjectAnimator.INFINITE);
            animator1.setRepeatMode(ObjectAnimator.RESTART);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(bannerExperience, "scaleY", 1, 1.1f, 1);
            animator2.setRepeatCount(ObjectAnimator.INFINITE);
            animator2.setRepeatMode(ObjectAnimator.RESTART);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(1500);
            set.playTogether(animator1, animator2);
            set.start();
            experienceAnimator = set;
            // Boxes the frame id array into the list that FrameSurfaceView takes; 1000 ms per run,
            // repeated 1000 times, and destroyed in onDestroy.
            List<Integer> bitmaps = new ArrayList<>();
            for (int i = 0; i < AnimType.bitmapIds.length; i++) {
                bitmaps.add(AnimType.bitmapIds[i]);
            }
            bannerView.setBitmapIds(bitmaps);
            bannerView.setDuration(1000);
            bannerView.setRepeatTimes(1000);
            bannerView.start();

            // Clearing recommendEnabled first stops the delayed launch from starting the app after
            // the user chose the main screen; the new task flags replace any existing task.
            bannerExperience.setOnClickListener(v -> {
                recommendEnabled = false;
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(AppConstants.SHORTCUT_ACTIVITY_LAUNCH, "action_fromtag_loading");
                startActivity(intent);
                finish();
                ReportService.reportEvent("whatsapp_loading_recommend_btn_click");
            });

            // Set only after the banner is built, which is what sends initLaunch down the delayed
            // path.
            recommendShown = true;
            ReportService.reportEvent("whatsapp_loading_recommend_show");
        }
    }

    /**
     * The three no-response helpers each send the same event to ReportService and TraceHelper and
     * save a short feedback code; only the show variant is called here, from timeoutRunnable.
     */
    private void reportDialogClose() {
        ReportService.reportEvent("norespond_dialog_close", "close");
        TraceHelper.logEvent("norespond_dialog_close");
        CommonUtils.saveFeedback(false, "nopc");
    }

    private void reportDialogShow() {
        ReportService.reportEvent("norespond_dialog_show", "show");
        TraceHelper.logEvent("norespond_dialog_show");
        CommonUtils.saveFeedback(false, "nops");
    }

    private void reportDialogWait() {
        ReportService.reportEvent("norespond_dialog_wait", "wait");
        TraceHelper.logEvent("norespond_dialog_wait");
        CommonUtils.saveFeedback(false, "nopw");
    }

    /**
     * Reports seconds from onCreate to destruction as a decimal string; for example 2350 ms gives
     * 2.35. Install flag bit 256 picks the "ghost" label, otherwise "clone".
     */
    private void reportAppStartTime() {
        if (appModel == null) return;

        try {
            float time = (System.currentTimeMillis() - startTime) / 1000f;
            JSONObject json = new JSONObject();
            json.put("package_name", appModel.packageName);
            json.put("installstyle", (BitUtils.hasFlag(appModel.getInstallFlags(),
                    256)) ? "ghost" : "clone");
            json.put("ls_time", time + "");
            ReportService.reportEvent("app_start_time", json);
            TraceHelper.logEvent("app_start_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from onPause only after waitAndLaunch has dispatched the launch. For the themed
     * package the mode comes from app name substrings in order, so a name holding both "Dark Mode"
     * and "Gold Mode" reports "dark".
     */
    private void reportStartSuccess() {
        if (appModel == null) {
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("package_name", appModel.packageName);
            json.put("installType", installStart ? "installStart" : "start");
            if (AssistantBundles.isWhatsApp(appModel.packageName)) {
                if (!TextUtils.isEmpty(appName) && appName.contains("Dark Mode")) {
                    json.put("startWith", "dark");
                } else if (!TextUtils.isEmpty(appName) && appName.contains("Gold Mode")) {
                    json.put("startWith", "gold");
                } else if (!TextUtils.isEmpty(appName) && appName.contains("Color Mode")) {
                    json.put("startWith", startWithMode);
                } else {
                    // With no mode in the name, the selected theme is used, or "normal" when none
                    // is selected.
                    String modelStyle = VipMemberManager.getInstance().getSelectedThemeName();
                    if (!TextUtils.isEmpty(modelStyle)) {
                        json.put("startWith", modelStyle);
                    } else {
                        json.put("startWith", "normal");
                    }
                }
            }

            ReportService.reportEvent("start_app_success", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the back-home event only once, the first time the package stored under
        // "click_start_64apk_NAME" starts successfully.
        String clicked_start_64apk = PrefsManager.getInstance().getString("click_start_64apk_NAME", "");
        if (clicked_start_64apk != null && clicked_start_64apk.equals(appModel.packageName)) {
            if (!EventTracker.hasTracked("app64_home_back_first_lanuch")) {
                ReportService.reportEvent("back_home_start_sucess");
                EventTracker.track("app64_home_back_first_lanuch");
            }
        }
    }

    /**
     * startTime is stamped before initLaunch so reportAppStartTime covers setup and launch;
     * overridePendingTransition(0, 0) turns off the window animation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        startTime = System.currentTimeMillis();
        // Bound to the main looper, so timeoutRunnable runs on the UI thread and can call
        // isFinishing.
        handler = new Handler(getMainLooper());
        setContentView(R.layout.activity_launch_loading);

        EsLog.d("LoadingActivity", "onCreate");


        initLaunch();

        // Sets the VIP red point flag once per install for new users; the tracker key stops it
        // from being set again.
        boolean newUser = UserStateUtils.isNewUser(this);
        if (newUser && !EventTracker.hasTracked("newuser_show_redpoint")) {
            EventTracker.track("newuser_show_redpoint");
            PrefsManager.getInstance().putBoolean("show_vippage_redpoint", true);
        }


        //new Launch app count;
        int launchCount = PrefsManager.getInstance().getIntValue("launchDualAppCount");
        PrefsManager.getInstance().putInt("launchDualAppCount", launchCount + 1);

        //new Launch two app count;
        int twoAppCount = PrefsManager.getInstance().getInt("two_launch_app_count", 0);
        PrefsManager.getInstance().putInt("two_launch_app_count", twoAppCount + 1);
    }

    /**
     * Dismisses any dialog before super.onDestroy so its window does not outlive the activity,
     * then reports the start time before startTime is cleared and stops the banner animations.
     */
    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
        EsLog.d("LoadingActivity", "onDestroy");
        reportAppStartTime();
        startTime = 0;
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        if (experienceAnimator != null) {
            experienceAnimator.cancel();
        }

        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    /**
     * Leaving the foreground, usually because the launched app now covers it, ends the loading
     * screen. The success report depends on appLaunched, so a pause before the launch was
     * dispatched reports nothing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EsLog.d("LoadingActivity", "onPause");
        loadingRing.stopAnim();
        if (pendingTask != null) {
            pendingTask.stop();
        }

        handler.removeCallbacks(timeoutRunnable);
        if (appLaunched) {
            reportStartSuccess();
        }
        finish();
    }

    /**
     * Each resume restarts the ring and posts the timeout again; onPause removes it and finishes,
     * so only one post is pending at a time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EsLog.d("LoadingActivity", "onResume");
        loadingRing.startAnim();
        handler.postDelayed(timeoutRunnable, timeoutMillis);
    }

    /**
     * Reports the target SDK of the launched package as seen by the engine's package manager;
     * intents with no explicit package are skipped, and lookup failures are only printed.
     */
    private void reportTargetSdk(Intent intent) {
        if (intent == null || intent.getPackage() == null) {
            return;
        }
        try {
            PackageInfo pInfo = LibPackageManager.getPackageInfo(intent.getPackage(), 0, 0);
            if (pInfo == null || pInfo.applicationInfo == null) {
                return;
            }
            int target = pInfo.applicationInfo.targetSdkVersion;
            JSONObject json = new JSONObject();
            json.put("pkg", intent.getPackage());
            json.put("target", target);
            ReportService.reportEvent("third_report_target", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point from the home screen: checks engine support, builds the app's launch intent with
     * extras from the bundle, starts LoadingActivity with the values initLaunch reads, then
     * reports the start.
     */
    public static void startApp(Context context, AppInfo app, int userId, boolean installStart, Bundle bundle) {

        int type = -1;
        String packageName;
        // An AppItem always stands for the hard-coded package and carries the theme type; other
        // AppInfo values keep type -1.
        if (app instanceof AppItem) {
            type = ((AppItem) app).getType();
            packageName = "com.whatsapp";
        } else {
            packageName = app.getPackageName();
        }

        // The hard-coded package is first launched with user 0 through ActivityManagerClient,
        // before the engine checks below.
        if ("com.whatsapp".equals(packageName)) {
            ActivityManagerClient.getInstance().launchPackage("com.whatsapp", 0);
        }

        LoadingActivity.installStart = installStart;
        EventTracker.track("lanuch_app_first");

        // With the engine disabled the app must share the host's runtime; with it enabled, a
        // different runtime is allowed only if checkX32Exist passes. Either failure prompts to
        // install the engine and stops.
        if (!LibAppPluginOps.engineEnabled()) {
            if (!LibAppPluginOps.hasSameRuntime(packageName)) {
                AppUiUtils.promptInstallEngine(context);
                return;
            }
        } else if (!LibAppPluginOps.hasSameRuntime(packageName) &&
                !LibAppPluginOps.checkX32Exist()) {
            AppUiUtils.promptInstallEngine(context);
            return;
        }

        Intent launchIntent = LibAppPluginOps.getLaunchIntent(packageName, userId);

        if (launchIntent == null) {
            return;
        }

        // Preference flags are added only when a bundle was given; a null bundle launches without
        // them.
        boolean fswitch = PrefsManager.getInstance().getBoolean("floating_sticker_switch", false);
        if (fswitch && bundle != null) {
            bundle.putString(AssistantBundles.KEY_MAGIC_STICKER, "sticker");
        }

        boolean floatviewswitch = PrefsManager.getInstance().getBoolean("flotview_switch", false);
        if (floatviewswitch && bundle != null) {
            bundle.putString(AssistantBundles.KEY_FLOATING_VIEW, "floatview");
        }

        boolean isratconfig = EventTracker.hasTracked("sticker_grant_authorization");
        if (isratconfig && bundle != null) {
            bundle.putString(AssistantBundles.KEY_FLOATING_VIEW_GRANT, "floatviewgrant");
        }

        if (bundle != null) {
            EsLog.e("darkmodule", "bundle is not null ");
            launchIntent.putExtras(bundle);

            // Type 3 takes the color name from the bundle and type -1 the selected theme; types 0
            // to 2 keep whatever startWithMode held before.
            if (type == 3) {
                startWithMode = AssistantBundles.getColorName(bundle);
            } else {
                if (type == -1) {
                    // normal
                    startWithMode = VipMemberManager.getInstance().getSelectedThemeName();
                }
            }
        }
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.putExtra(modelArgumentKey, packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(intentKey, launchIntent);  //start app intent;
        intent.putExtra(userKey, userId);  // userId
        intent.putExtra(darkTypeKey, type);
        intent.putExtra(launchBundleKey, bundle);
        intent.putExtra(appNameKey, app.getName());

        // Types up to 1 with no share tag are marked as already unlocked, so initLaunch skips the
        // lock check. For example, type 2, or any share tag, sends the start through isAppLocked.
        if (!(type > 1) && TextUtils.isEmpty(AssistantBundles.getShareTag(bundle))) {
            intent.putExtra(unlockSuccessKey, "success");
        }


        context.startActivity(intent);
        // Records the last launched package after the loading screen is started, even if the
        // report below fails.
        PrefsManager.getInstance().putString("launch_app_packagename", packageName);

        try {
            JSONObject json = new JSONObject();
            json.put("package_name", packageName);
            json.put("version_code", PackageUtils.getVersionCode(packageName));
            json.put("version_code_gms", PackageUtils.getVersionCode("com.google.android.gms"));
            // Maps type 1 to "dark" and 2 to "gold", uses startWithMode for 3, and otherwise
            // startWithMode or "normal" when it is empty.
            if (packageName.equals("com.whatsapp")) {
                if (type == 1) {
                    json.put("startWith", "dark");
                } else if (type == 2) {
                    json.put("startWith", "gold");
                } else if (type == 3) {
                    json.put("startWith", startWithMode);
                } else {
                    if (!TextUtils.isEmpty(startWithMode)) {
                        json.put("startWith", startWithMode);
                    } else {
                        json.put("startWith", "normal");
                    }
                }
            }
            json.put("installstyle", (BitUtils.hasFlag(app.getInstallFlags(),
                    256)) ? "ghost" : "clone");
            json.put("installSource", (installStart ? "installStart" : "Start"));
            ReportService.reportEvent("start_app", json);

            TraceHelper.logEvent("start_app-" + packageName);

            // add alive information
            int alivetype1 = 1;
            if (!UserStateUtils.isLaunchedToday()) {
                alivetype1 = 2;
            }
            TraceHelper.logEvent("back_alive_real_time-" + alivetype1);
            TraceHelper.logEvent("front_alive_real_time");


            // start_app_new
            if (UserStateUtils.isLaunchedToday()) {
                ReportService.reportEvent("start_app_new", json);
                TraceHelper.logEvent("start_app_new");
            }
            CommonUtils.saveFeedback(false, "sta");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a shortcut start. For the themed package, the opened module value from the intent
     * extras maps 1 to "dark", 2 to "gold" and 3 to the selected theme or "color"; other values
     * stay "normal". Any failure is ignored.
     */
    private void reportShortcutStart(String pendingPkg, Intent intent) {
        JSONObject json = new JSONObject();
        try {
            json.put("package_name", pendingPkg);
            if (AssistantBundles.isWhatsApp(pendingPkg) && intent != null) {
                int openModle = AssistantBundles.getOpenedModule(intent.getExtras());
                String startWith = "normal";
                if (openModle == 1) {
                    startWith = "dark";
                } else if (openModle == 2) {
                    startWith = "gold";
                } else if (openModle == 3) {
                    startWith = VipMemberManager.getInstance().getSelectedThemeName();
                    if (TextUtils.isEmpty(startWith)) {
                        startWith = "color";
                    }
                }
                json.put("startWith", startWith);
            }
            ReportService.reportEvent("start_app_shortcut", json);
        } catch (Exception e) {

        }
    }

    /**
     * The background step sleeps 500 ms minus a cost measured between two back-to-back clock
     * reads, so in practice about 500 ms. Its done callback marks the launch dispatched before
     * starting the app, which lets onPause report success.
     */
    private void waitAndLaunch(final int userId, final Intent intent) {
        AsyncExecutor.getInstance().when(() -> {
            long time = System.currentTimeMillis();
            long cost = System.currentTimeMillis() - time;
            if (cost < 500) {
                try {
                    Thread.sleep(500 - cost);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).done((result) -> {
            appLaunched = true;
            startActivityDelayed(intent, userId);
            reportTargetSdk(intent);
        });
    }

    /**
     * Hands the engine's startActivity call to ExecutorHelper, so the caller returns without
     * waiting for it.
     */
    private void startActivityDelayed(final Intent intent, final int userId) {
        ExecutorHelper.getInstance().execute(() -> LibActivityManager.startActivity(intent, userId));
    }

    /**
     * True when the package is in the app lock preference set; a null or unknown package gives
     * false unless the set itself holds it.
     */
    private boolean isAppLocked(Context context, String packageName) {
        if (AppLockPreferences.getInstance().getLockedPackages().contains(packageName)) {
            return true;
        }
        return false;
    }

}
