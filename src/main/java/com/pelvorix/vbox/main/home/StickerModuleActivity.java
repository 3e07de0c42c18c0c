/*
 * Runs a screen with two switches, stored in preferences, for a floating view and a floating
 * sticker feature inside one fixed package, plus a share row. While the tracker lacks the grant
 * flag, onCreate lays a grant page (banner plus web page) over the screen. Its button turns both
 * switches on, then either installs the package through installApp or launches it through
 * launchLoading, depending on whether it is already installed. installApp shows loadingDialog and
 * does the lookup and install on a background executor, posting dismissInstallDialog and other
 * results back to the main thread. The installing flag is set in showLoadingDialog and cleared in
 * dismissInstallDialog, and it gates the delayed message the handler receives.
 */
package com.pelvorix.vbox.main.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import tracking.events.EventTracker;

import com.pelvorix.vbox.assistant.AssistantBundles;
import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.cms.ExecutorHelper;
import com.pelvorix.vbox.main.home.advert.AppIndexManager;
import com.pelvorix.vbox.main.home.apps.AppInfoCache;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.InstalledAppInfo;
import com.pelvorix.vbox.main.home.models.ResourceBanner;
import com.pelvorix.vbox.main.home.models.VipModule;
import com.pelvorix.vbox.main.receiver.ReceiverConstants;
import com.pelvorix.vbox.main.supershow.FloatMenuConfig;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.StatusBarHelper;
import com.pelvorix.vbox.main.widgets.CloneWebView;
import com.pelvorix.vbox.main.widgets.banner.BannerItem;
import com.pelvorix.vbox.main.widgets.banner.view.BannerView;
import com.pelvorix.vbox.main.widgets.banner.view.PointRoundIndicatorView;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class StickerModuleActivity extends EsActivity implements View.OnClickListener {
    /**
     * Tag passed to EsLog for the two error logs in installApp.
     */
    String TAG = "StickerModuleActivity";
    private TextView titleView, noticeView;
    private SwitchCompat flowviewSwitch, superShowSwitch;
    /**
     * Intent extra key under which start stores the package name passed to it.
     */
    public static String EXTRA_PKG_NAME = "pkgname";
    private static final String PACKAGE_NAME_KEY = "package_name";
    /**
     * Owned by each instance of this activity, so the handler acts on this instance's dialog.
     */
    private boolean installing;
    private InstallLoadingDialog loadingDialog;
    /**
     * showLoadingDialog sends this message DIALOG_DELAY_MS (2000 ms) after each call, so the hint
     * appears two seconds into an install that is still running.
     */
    private static final int MSG_HIDE_DIALOG = 257;
    private static final long DIALOG_DELAY_MS = 2000;
    private Handler handler;
    /**
     * Created at the end of onCreate; the floating-view row in onClick calls enableFloatView or
     * disableFloatView on it to match the new switch state.
     */
    private FloatMenuConfig floatingController;

    {
        // new Handler() binds to the looper of the thread that creates the activity.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Despite its name, this message only shows the dialog's wait-time hint, and only
                // while installing is true. Dismissal happens in dismissInstallDialog.
                if (msg.what == MSG_HIDE_DIALOG) {
                    if (installing) {
                        loadingDialog.showWaitTimeHint();
                    }
                }
            }
        };
    }

    /**
     * Set by the first scroll of the grant page's web view, so authpage_scroll is reported at most
     * once per activity instance.
     */
    private boolean pageScrolled;

    /*授权页H5活动*/
    private void showGrantAuthorization() {
        final List<Integer> images = new ArrayList<>();
        images.add(R.drawable.image_animation_solanum);
        images.add(R.drawable.image_old_sticker);
        // Inflated with no parent and then attached by addContentView below with -1/-1
        // (MATCH_PARENT) params, so it covers the whole layout that was set in onCreate.
        final View grantLayout = LayoutInflater.from(this).inflate(R.layout.view_grant_authorization, null);
        BannerView grantBanner = grantLayout.findViewById(R.id.grant_banner);
        PointRoundIndicatorView mBannerIndicator1 = grantLayout.findViewById(R.id.banner_indicator);
        ResourceBanner resBanner1 = new ResourceBanner(R.drawable.image_animation_solanum);
        ResourceBanner resBanner2 = new ResourceBanner(R.drawable.image_old_sticker);
        List<BannerItem> bannerItems = new ArrayList<>();
        bannerItems.add(resBanner1);
        bannerItems.add(resBanner2);
        grantBanner.setEntries(bannerItems);
        grantBanner.setIndicatorView(mBannerIndicator1);
        TextView grantButton = grantLayout.findViewById(R.id.agree_grant);
        grantButton.setOnClickListener(view -> {
            EventTracker.mark("sticker_grant_authorization");
            PrefsManager.getInstance().putBoolean("floating_sticker_switch", true);
            PrefsManager.getInstance().putBoolean("flotview_switch", true);
            PrefsManager.getInstance().putBoolean("accept_grant_author", true);
            // Looks up the package for user 0 in the virtual environment. A null result means it
            // is not yet installed there, and the install path is taken.
            EsInstalledApkInfo apkInfo = LibAppPluginOps.getInstalledAppInfo("com.whatsapp", 0);
            if (apkInfo == null) {
                // installApp shows the dialog and hands the work to the executor before finish
                // runs on the next line. Because the activity is finishing by the time
                // dismissInstallDialog runs, that method skips the dismiss.
                installApp("com.whatsapp", 32, new VipModule(), true);
            } else {
                launchLoading(new VipModule(), true);
            }
            // The report and afterFinish below still run in this listener after finish is
            // requested.
            finish();
            try {
                JSONObject jsonObject = new JSONObject();
                int value = 1;
                // Reported value is 2 when the package had to be installed and 1 when it was
                // already present, the same null check as the branch above.
                value = apkInfo == null ? 2 : 1;
                jsonObject.put("whatsapp_clone", value);
                ReportService.reportEvent("authpage_btn_click", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            afterFinish();
        });
        CloneWebView webView = (CloneWebView) grantLayout.findViewById(R.id.webview);
        webView.loadUrl(CommonUtils.getGrantAuthorizationUrl());
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Keeps each link navigation inside this web view by loading the URL itself and returning
        // true, rather than leaving the navigation to the system.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        addContentView(grantLayout, new FrameLayout.LayoutParams(-1, -1));
        ReportService.reportEvent("authpage_show");
        webView.setScrollChangedListener((l, t, oldl, oldt) -> {
            if (!pageScrolled) {
                pageScrolled = true;
                ReportService.reportEvent("authpage_scroll");
            }
        });
    }

    /**
     * Posted to the main thread from installApp. The dialog is dismissed only if the activity is
     * not finishing. The tracker mark and the reset of installing always happen, so a hint message
     * that is still pending does nothing.
     */
    final void dismissInstallDialog() {
        if (!isFinishing()) {
            loadingDialog.dismiss();
        }
        EventTracker.mark("newuser_install_app");
        installing = false;
    }

    /**
     * Must run after setContentView, because every view is looked up by id. Both switches start
     * from their stored values, defaulting to off. The banner holds two resource images, and its
     * page listener rewrites the title and notice text: page 0 uses the super-show instruction
     * string and page 1 uses the floating-sticker string.
     */
    private void initViews() {
        ImageView back = findViewById(R.id.title_back);
        back.setOnClickListener(this);
        TextView title = findViewById(R.id.title_content);
        title.setText(R.string.icon_more_magic_sticker);
        noticeView = findViewById(R.id.notice_flowview);
        RelativeLayout flowviewLayout = findViewById(R.id.flowview_unlock);
        RelativeLayout superShowLayout = findViewById(R.id.super_show_unlock);
        TextView tofriends = findViewById(R.id.share_tofriends);
        flowviewSwitch = findViewById(R.id.flowview_switch);
        superShowSwitch = findViewById(R.id.super_show_switch);
        BannerView stickerBanner = findViewById(R.id.sticker_banner);
        PointRoundIndicatorView mBannerIndicator = findViewById(R.id.sticker_banner_indicator);
        titleView = findViewById(R.id.stikcer_module_title);
        // Key mapping: flowviewSwitch reads flotview_switch and superShowSwitch reads
        // floating_sticker_switch. The grant button sets both keys to true.
        flowviewSwitch.setChecked(PrefsManager.getInstance().getBoolean("flotview_switch", false));
        superShowSwitch.setChecked(PrefsManager.getInstance().getBoolean("floating_sticker_switch", false));
        noticeView.setText(String.format("%s%s", getString(R.string.openswitch_goto_whatsapp), getString(R.string.click_experience)));
        ResourceBanner resBanner1 = new ResourceBanner(R.drawable.image_animation_solanum);
        ResourceBanner resBanner2 = new ResourceBanner(R.drawable.image_old_sticker);
        List<BannerItem> bannerItems = new ArrayList<>();
        bannerItems.add(resBanner1);
        bannerItems.add(resBanner2);
        stickerBanner.setEntries(bannerItems);
        stickerBanner.setIndicatorView(mBannerIndicator);
        stickerBanner.setOnPageChangedListener((new BannerView.OnPageChangedListener() {
            @Override
            public void onPageSelected(BannerItem item, int position) {
                if (position == 0) {
                    titleView.setText(getString(R.string.super_show_instructions));
                    noticeView.setText(String.format("%s%s", getString(R.string.openswitch_goto_whatsapp), getString(R.string.click_experience)));
                } else if (position == 1) {
                    titleView.setText(getString(R.string.floating_sticker_instructions));
                    noticeView.setText(String.format("%s%s", getString(R.string.openswitch_goto_whatsapp), getString(R.string.click_emojy_experience)));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        }));
        flowviewLayout.setOnClickListener(this);
        superShowLayout.setOnClickListener(this);
        tofriends.setOnClickListener(this);
    }

    /**
     * The show and the installing flag happen only when the activity is not finishing and the
     * dialog is not already visible. The delayed message is queued on every call, so two calls
     * queue two messages.
     */
    private void showLoadingDialog() {
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
            installing = true;
        }
        handler.sendEmptyMessageDelayed(MSG_HIDE_DIALOG, DIALOG_DELAY_MS);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.flowview_unlock:
                // Each row click flips its own switch in code, so the new state is the inverse of
                // the old one. Example: checked becomes unchecked, which calls disableFloatView
                // and stores false.
                flowviewSwitch.setChecked(!flowviewSwitch.isChecked());
                if (!flowviewSwitch.isChecked()) {
                    floatingController.disableFloatView();
                } else {
                    floatingController.enableFloatView();
                }
                PrefsManager.getInstance().putBoolean("flotview_switch", flowviewSwitch.isChecked());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("switch", flowviewSwitch.isChecked());
                    ReportService.reportEvent("magic_super_secondary_super_show_switch_click", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // killApp on the fixed package for user 0 runs on the background executor after
                // every toggle of this switch, whichever way it went.
                ExecutorHelper.getInstance().execute(() -> {
                    VirtualCore.get().killApp("com.whatsapp", 0);
                });
                break;
            case R.id.super_show_unlock:
                // This row only stores and reports the new state; unlike the float-view row, it
                // does not call floatingController or kill the app.
                superShowSwitch.setChecked(!superShowSwitch.isChecked());
                PrefsManager.getInstance().putBoolean("floating_sticker_switch", superShowSwitch.isChecked());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("switch", superShowSwitch.isChecked());
                    ReportService.reportEvent("magic_super_secondary_sticker_switch_click", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.share_tofriends:
                AppUiUtils.shareAppLink((Context) this);
                ReportService.reportEvent("magic_super_secondary_share");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_module);
        StatusBarHelper.setStatusBar(this, false, R.drawable.shape_gradient_title);
        initViews();
        // The flag checked here is the same key the grant button marks, so the overlay appears on
        // every entry until the user accepts once.
        if (!EventTracker.hasFlag("sticker_grant_authorization")) {
            showGrantAuthorization();
        } else {
            ReportService.reportEvent("magic_super_secondary_show");
        }
        loadingDialog = new InstallLoadingDialog(this);
        // Not cancelable, so the back key cannot close it. It goes away only through
        // dismissInstallDialog or onDestroy.
        loadingDialog.setCancelable(false);
        floatingController = new FloatMenuConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler's pending messages are removed here along with the dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (handler != null) {
            handler.removeMessages(MSG_HIDE_DIALOG);
        }
    }

    /**
     * Expects loadingDialog to exist. On the executor it resolves the host PackageInfo for
     * pkgname, wraps its source dir in an ApkDataLite, and picks install flags from the runtime
     * checks. It then passes the label-to-flag map to installPackages together with an
     * InstallRequestListener that carries module and installLaunch. Example from the grant button:
     * installFlags 32 becomes 32|0x80 = 160, and becomes 160|0x400 = 1184 when the other runtime
     * is needed and present.
     */
    private void installApp(String pkgname, int installFlags, VipModule module, final boolean installLaunch) {
        loadingDialog.setInstalledCount(1);
        showLoadingDialog();
        ExecutorHelper.getInstance().execute(() -> {
            final List<ApkDataLite> appInfos = new ArrayList<>();
            if (TextUtils.isEmpty(pkgname)) {
                EsLog.e(TAG, "addApp: pkgname is null");
                return;
            }
            // Looked up in the host by package name. When the result is null, only the error at
            // the end is logged.
            PackageInfo info = PackageUtils.getPackageInfo(getAppContext(), pkgname, 0);
            if (info != null) {
                appInfos.clear();
                // appInfos holds exactly one entry here, so the loop below runs once.
                appInfos.add(new ApkDataLite(info.packageName, info.applicationInfo.sourceDir, true));
                LinkedHashMap<String, Integer> accounts = new LinkedHashMap<>();
                PackageManager pm = getPackageManager();
                for (ApkDataLite data : appInfos) {
                    int flag = installFlags | 0x80;
                    // With the engine enabled there are three cases: the other runtime is needed
                    // and present (flag plus 0x400), it is needed but absent (no map entry), or it
                    // is not needed (plain flag).
                    if (LibAppPluginOps.engineEnabled()) {
                        if (!LibAppPluginOps.hasSameRuntime(data.path) && LibAppPluginOps.checkX32Exist()) {
                            // the app needs the other runtime, which is present
                            accounts.put(data.label, flag | 0x400);
                        } else if (!LibAppPluginOps.checkX32Exist() && !LibAppPluginOps.hasSameRuntime(data.path)) {
                            // In the absent-runtime case the package is recorded in
                            // home_64install_pkg, removed from home_recommend_pkg, and
                            // ActivityApkRunnable is posted to the main thread with whatever
                            // fields were filled.
                            InstalledAppInfo installedAppInfo = new InstalledAppInfo();
                            PackageInfo appInfo = PackageUtils.getPackageInfo(getAppContext(), data.path, 0);
                            if (appInfo != null) {
                                installedAppInfo.icon = appInfo.applicationInfo.loadIcon(pm);
                                installedAppInfo.name = appInfo.applicationInfo.loadLabel(pm).toString();
                                installedAppInfo.packageName = appInfo.packageName;
                                installedAppInfo.packageInfo = appInfo;
                                getSharedPreferences("home_64install_pkg", Context.MODE_PRIVATE).edit().putString(installedAppInfo.packageName, installedAppInfo.packageName).apply();
                                getSharedPreferences("home_recommend_pkg", Context.MODE_PRIVATE).edit().remove(installedAppInfo.packageName).apply();
                            }
                            ExecutorHelper.getInstance().postMain(new ActivityApkRunnable(this, installedAppInfo));
                        } else {
                            accounts.put(data.label, flag);
                        }
                    } else if (LibAppPluginOps.hasSameRuntime(data.path)) {
                        accounts.put(data.label, flag);
                    }
                    // An empty map means no package was queued, so the dialog is dismissed on the
                    // main thread. installPackages is still called on the next line with that map.
                    if (accounts.size() == 0) {
                        ExecutorHelper.getInstance().postMain(StickerModuleActivity.this::dismissInstallDialog);
                    }
                    LibAppPluginOps.installPackages(accounts, new InstallRequestListener(this, module, installLaunch));
                }
                // Returning here skips the info-is-null error log below.
                return;
            }
            EsLog.e(TAG, "addApp: info is null");
        });

    }

    /**
     * Builds an explicit intent to this activity, carrying pkgName under EXTRA_PKG_NAME, and
     * starts it from the given context.
     */
    public static void start(Context context, String pkgName) {
        Intent intent = new Intent(context, StickerModuleActivity.class);
        intent.putExtra(EXTRA_PKG_NAME, pkgName);
        context.startActivity(intent);
    }

    /**
     * When directToWhatsApp is true, it starts the sticker-mode item from AppIndexManager with an
     * empty bundle, and module is not used. Otherwise it starts the cached AppInfo for the fixed
     * package with a share bundle built from the module's function name and the default share
     * text.
     */
    void launchLoading(final VipModule module, final boolean directToWhatsApp) {
        AppInfo appInfo = AppInfoCache.getInstance().getAppInfo("com.whatsapp");
        // Share text is the string resource followed by a fixed anchor element.
        String defaultShareContent = getString(R.string.sticker_share_content) + "<a>https://app.example/vip</a>";
        if (directToWhatsApp) {
            LoadingActivity.startApp(StickerModuleActivity.this, AppIndexManager.getInstance().getStickerModeItem(), 0, false, new Bundle());
        } else {
            LoadingActivity.startApp(StickerModuleActivity.this, appInfo, 0, false, AssistantBundles.createShareBundle(module.getFunctionName(), defaultShareContent, "share", "sticker"));
        }
    }

    /**
     * Broadcasts ADD_ACTION with the fixed package name under package_name; the item argument does
     * not change the intent.
     */
    void sendRefreshBroadcast(AppInfo item) {
        Intent intent = new Intent(ReceiverConstants.AppChangedActions.ADD_ACTION);
        intent.putExtra(PACKAGE_NAME_KEY, "com.whatsapp");
        sendBroadcast(intent);
    }

}
