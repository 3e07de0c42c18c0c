/*
 * Routes taps on the home grid to an action chosen by the clicked item's runtime type. The add
 * button opens the app list. Recommended and device-installed apps are loaded through the fragment
 * after a runtime check. Advert icons open a dialog, and other items start through launchApp or a
 * themed LoadingActivity start. A tap on an item's view opens a popup menu whose rows and delete
 * label depend on the item type and its install style, and deletion goes through a confirm dialog.
 * The constructor starts a background load of the login-package lists that checkFacebookLogin and
 * checkGpLogin read, while EventTracker flags and PrefsManager keys carry guide and launch state
 * across clicks.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import tracking.events.EventTracker;

import com.pelvorix.vbox.assistant.AssistantBundles;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.database.PackageTables;
import com.pelvorix.vbox.main.home.adapters.HomeAppAdapter;
import com.pelvorix.vbox.main.home.advert.AdvertManager;
import com.pelvorix.vbox.main.home.advert.AppIndexManager;
import com.pelvorix.vbox.main.home.advert.ShowGuideManager;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.home.models.AddAppItem;
import com.pelvorix.vbox.main.home.models.AdvertItem;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.HotItem;
import com.pelvorix.vbox.main.home.models.InstalledAppInfo;
import com.pelvorix.vbox.main.home.models.PendingAppItem;
import com.pelvorix.vbox.main.lock.PasswordManager;
import com.pelvorix.vbox.main.lock.ResetGuideNumberActivity;
import com.pelvorix.vbox.main.lock.VerifyNumberActivity;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.util.BitUtils;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.PluginClickUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HomeFragment中AdapterListener的单独处理类
 */
public class HomeItemClickHandler implements HomeAppAdapter.HomeItemListener {

    /**
     * Fragment that supplies the presenter, onApksLoaded, refreshItem, pendingPackage and
     * getActivity; the login checks use its activity rather than the activity field.
     */
    private HomeFragment homeController;
    /**
     * Activity used for starting activities, broadcasts, dialogs, the popup and string lookups.
     */
    private Activity activity;
    private String logTag = "HomeItemAppDataClick";

    //查询FACEDOOK和GP登录以及游戏的
    private List<String> facebookLoginPackages = new ArrayList<>();
    /**
     * Both lists start empty and are replaced as whole objects by the loader thread started in
     * init; the check methods refill a list from the database and then from a resource array when
     * it is still empty at click time.
     */
    private List<String> gpLoginPackages = new ArrayList<>();

    /**
     * The login lists are only requested here, so they may still be empty if the user taps an app
     * right after construction.
     */
    public HomeItemClickHandler(Activity activity, HomeFragment fragment) {
        this.activity = activity;
        this.homeController = fragment;
        init();
    }

    private void init() {
        loadLoginLists();
    }

    /**
     * An entry whose name equals the home_more string is the store shortcut: it switches
     * MainActivity to its first page instead of going through PluginClickUtils. The cast expects
     * the fragment to be hosted by MainActivity, and any other pending item is handed to
     * PluginClickUtils.handleAppClick with the activity and fragment.
     */
    @Override
    public void onPlugItemClick(PendingAppItem app, int position) {
        String packageName = app.getName();
        if (!TextUtils.isEmpty(packageName) && packageName.equals(activity.getString(R.string.home_more))){
            MainActivity a = (MainActivity)homeController.getActivity();
            a.showFirstPage();
            ReportService.reportEvent("home_store_click");
        }else {
            PluginClickUtils.handleAppClick(app, activity, homeController);
        }
    }

    /**
     * Branches are tested in the order AddAppItem, HotItem, InstalledAppInfo, AdvertItem, and
     * anything else falls to the last branch, which is the only one that goes through launchApp
     * and the login checks.
     */
    @Override
    public void onItemClick(AppInfo app, int position) {
        if (app instanceof AddAppItem) {//add +按钮的事件处理
            // This reads the same key that EventTracker.setFlag receives just below, and the check runs first.
            if (!EventTracker.hasFlag("show_add_plus_newuser_guide")) {
                ESApplication.getInstance().sendBroadcast(new Intent("com.vbox.feedback.guide.should.show"));
            }
            // Set only after the check above, so the feedback-guide broadcast goes out on the
            // first plus tap and not on later ones.
            EventTracker.setFlag("show_add_plus_newuser_guide");
            // 上报Plus按钮点击
            ReportService.reportEvent("addapp_plus_click");
            TraceHelper.logEvent("addapp_plus_click");
            CommonUtils.saveFeedback(false, "adplc");
            // Every plus tap still reports the event, saves feedback and opens ListAppActivity
            // with the add source tag, whatever the guide flag was.
            ListAppActivity.start(activity, "addapp_dialog_from_add");
        } else if (app instanceof HotItem) {//点击的是推荐的app
            EventTracker.setFlag("show_launch_app_newuser_guide");
            // With the engine enabled, the app loads if checkX32Exist is true or its runtime
            // matches. Example: engine enabled, no x32, runtime differs → install prompt and the
            // 64engine_show_guide event.
            if(LibAppPluginOps.engineEnabled()){
                if(LibAppPluginOps.checkX32Exist() || LibAppPluginOps.hasSameRuntime(app.getPackageName())){
                    launchInstalledApp(position, app);
                }else {
                    AppUiUtils.promptInstallEngine(activity);
                    ReportService.reportEvent("64engine_show_guide");
                    // The clicked package and its list position are saved under the
                    // click_start_64apk_* keys only while EventTracker.hasFlag("64apk_install_listen") is false.
                    // Otherwise any values saved earlier stay untouched.
                    if (!EventTracker.hasFlag("64apk_install_listen")) {
                        PrefsManager.getInstance().put("click_start_64apk_NAME", app.getPackageName());
                        PrefsManager.getInstance().put("click_start_64apk_position", position);
                    }
                }
            }else {
                // With the engine disabled, checkX32Exist is not consulted, so a runtime mismatch
                // alone leads to the install prompt.
                if (!LibAppPluginOps.hasSameRuntime(app.getPackageName())) {
                    AppUiUtils.promptInstallEngine(activity);
                    ReportService.reportEvent("64engine_show_guide");
                    if (!EventTracker.hasFlag("64apk_install_listen")) {
                        PrefsManager.getInstance().put("click_start_64apk_NAME", app.getPackageName());
                        PrefsManager.getInstance().put("click_start_64apk_position", position);
                    }
                } else {
                    launchInstalledApp(position, app);
                }
            }
            // This is passed to EventTracker.setFlag whether or not a launch happened, including when the engine
            // prompt was shown instead.
            EventTracker.setFlag("have_launched_app");
        } else if (app instanceof InstalledAppInfo) {//点击的是系统已经安装了的app
            // Same runtime decision as the HotItem branch; launchInstalledApp reads the
            // PackageInfo held by the InstalledAppInfo instead of querying the system.
            EventTracker.setFlag("show_launch_app_newuser_guide");
            if(LibAppPluginOps.engineEnabled()){
                if(LibAppPluginOps.checkX32Exist() || LibAppPluginOps.hasSameRuntime(app.getPackageName())){
                    launchInstalledApp(position, app);
                }else {
                    AppUiUtils.promptInstallEngine(activity);
                    ReportService.reportEvent("64engine_show_guide");
                    if (!EventTracker.hasFlag("64apk_install_listen")) {
                        PrefsManager.getInstance().put("click_start_64apk_NAME", app.getPackageName());
                        PrefsManager.getInstance().put("click_start_64apk_position", position);
                    }
                }
            }else {
                if (!LibAppPluginOps.hasSameRuntime(app.getPackageName())) {
                    AppUiUtils.promptInstallEngine(activity);
                    ReportService.reportEvent("64engine_show_guide");
                    if (!EventTracker.hasFlag("64apk_install_listen")) {
                        PrefsManager.getInstance().put("click_start_64apk_NAME", app.getPackageName());
                        PrefsManager.getInstance().put("click_start_64apk_position", position);
                    }
                } else {
                    launchInstalledApp(position, app);
                }
            }
            EventTracker.setFlag("have_launched_app");
        } else if (app instanceof AdvertItem) {//点击广告icon
            // The dialog is shown before reporting; a JSONException from put only skips the
            // advert_icon_click report.
            DialogUtils.getInstance().showAdvertDialog(activity, app.getPackageName());
            JSONObject param = new JSONObject();
            try {
                param.put("pkg", app.getPackageName());
                ReportService.reportEvent("advert_icon_click", param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Items flagged as new are refreshed in the fragment before the launch.
            if (app.isNew()) {
                homeController.refreshItem(app);
            }
            EventTracker.setFlag("show_launch_app_newuser_guide");
            boolean shouldColorLaunch = false;
            String colorThemeName = VipMemberManager.getInstance().getSelectedThemeName();
            // A themed start happens only for the exact package com.whatsapp with a non-empty
            // theme name other than normal in any letter case. Example: theme Normal → launchApp;
            // theme blue → LoadingActivity with a color bundle.
            if (app.getPackageName().equals("com.whatsapp") && !TextUtils
                    .isEmpty(colorThemeName) && !colorThemeName.equalsIgnoreCase("normal")) {
                shouldColorLaunch = true;
            }
            if(shouldColorLaunch) {
                // This path skips launchApp, so the login checks and the launch counter are not
                // touched for themed starts.
                LoadingActivity.startApp(activity, app, 0, false,
                        AssistantBundles.createColorBundle(3, colorThemeName));
            } else {
                launchApp(position, app);
            }
            EventTracker.setFlag("have_launched_app");

            // Guides are chained one at a time: the plus-button guide is requested until its flag
            // is set, and only after that the bottom feedback guide until its own flag is set.
            if (!EventTracker.hasFlag("show_add_plus_newuser_guide")) {
                // 如果 plus 按钮引导没有显示, 则显示
                activity.sendBroadcast(new Intent("com.vbox.addplus.guide.should.show"));
            } else {
                // 或者底部反馈按钮没有显示, 则显示
                if (!EventTracker.hasFlag("show_bottom_feedback_guide")) {
                    // 如果 反馈按钮引导没有显示, 则显示
                    activity.sendBroadcast(new Intent("com.vbox.feedback.guide.should.show"));
                }
            }

        }
    }

    /**
     * A tap on the item's own view opens the options popup anchored to that view.
     */
    @Override
    public void onViewClick(View view, AppInfo info, int position) {
        showAppMenu(view, position, info);
    }

    /**
     * 弹出app的长按选项框，主要是删除app等选项
     */
    private void showAppMenu(View view, final int position, final AppInfo app) {
        // Reported before the AddAppItem return, so taps on the add button are counted although no
        // menu appears.
        ReportService.reportEvent("appicon_more_click");

        if (app instanceof AddAppItem) {
            return;
        }

        // The transparent background together with outside-touchable lets a tap outside the popup
        // dismiss it, and focusable lets the popup take key events such as back.
        final PopupWindow pw = new PopupWindow(activity);
        View contentView = View.inflate(activity, R.layout.popupwindow_app, null);
        // 设置View
        pw.setContentView(contentView);
        // 设置背景
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        pw.setTouchable(true);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        // One variable is reassigned for each optional row; every lambda is attached to its own
        // row right after it is built, so later reassignments leave earlier rows unchanged.
        View.OnClickListener clickViewListener = null;
        TextView shortcut = contentView.findViewById(R.id.item_shortcut);
        TextView delete = contentView.findViewById(R.id.item_delete);
        TextView phoneAction = contentView.findViewById(R.id.item_phone_action);
        TextView longClickGuide = contentView.findViewById(R.id.item_longclick_guide);
        TextView colorTheme = contentView.findViewById(R.id.item_color_theme);
        TextView privacyInstall = contentView.findViewById(R.id.item_privacy_install);
        TextView privacyBox = contentView.findViewById(R.id.item_privacy_box);
        ImageView shortcutGuide = contentView.findViewById(R.id.item_short_guide);
        // The phone action row is hidden for every item.
        phoneAction.setVisibility(View.GONE);

        // The hint shows on the first two menu openings (stored values 0 then 1) and the counter
        // is bumped each time; from the third opening it stays hidden. The count also advances for
        // item types whose hint is hidden again further down.
        int times = PrefsManager.getInstance().getInt("longclick_guide_show_times", 0);
        if (times < 2) {
            // 最多显示2次
            longClickGuide.setVisibility(View.VISIBLE);
            PrefsManager.getInstance().put("longclick_guide_show_times", times + 1);
        } else {
            longClickGuide.setVisibility(View.GONE);
        }
        // The shortcut guide arrow appears only while the shortcut guide is current and the
        // package saved under showguide_result/shortcut_name equals this item's package.
        if (ShowGuideManager.getInstance().isCurrentGuide(AppConstants.CREATE_SHORTCUT_NAME)) {
            String createName = activity.getSharedPreferences("showguide_result", Context.MODE_PRIVATE).getString("shortcut_name", "");
            if (!TextUtils.isEmpty(createName) && createName.equals(app.getPackageName())) {
                shortcutGuide.setVisibility(View.VISIBLE);
            }
        }

        // For whatsapp show extra features
        TextView emoticonAssistant = contentView.findViewById(R.id.item_sticker);
        // Two different checks are used: isWhatsApp controls the sticker row and isWhatsAppPackage
        // controls the color-theme row, and both rows open their screen for com.whatsapp
        // regardless of the clicked package.
        if (AppIndexManager.getInstance().isWhatsApp(app.getPackageName())) {
            emoticonAssistant.setVisibility(View.VISIBLE);
            clickViewListener = v -> {
                StickerModuleActivity.start(activity, "com.whatsapp");
                pw.dismiss();
                ReportService.reportEvent("home_app_more_item_click", "magic");
            };
            emoticonAssistant.setOnClickListener(clickViewListener);
        }

        if (AppIndexManager.getInstance().isWhatsAppPackage(app.getPackageName())) {
            colorTheme.setVisibility(View.VISIBLE);
            clickViewListener = v -> {
                ReportService.reportEvent("home_app_more_item_click", "color_theme");
                SelectColorLaunchActivity.start(activity, "com.whatsapp");
                pw.dismiss();
            };
            colorTheme.setOnClickListener(clickViewListener);
        }

        // The privacy install and privacy box rows appear for every item except PendingAppItem and
        // AdvertItem.
        if (!(app instanceof PendingAppItem)) {
            if (!(app instanceof AdvertItem)) {
                privacyInstall.setVisibility(View.VISIBLE);
                clickViewListener = v -> {
                    // Privacy Install
                    activity.startActivity(new Intent(activity, PrivacyInstallActivity.class));
                    ReportService.reportEvent("home_app_more_item_click", "privacy_install");
                    pw.dismiss();
                };
                privacyInstall.setOnClickListener(clickViewListener);

                privacyBox.setVisibility(View.VISIBLE);
                // Opens verification when a password exists; otherwise it opens the password setup
                // flow with the old-password check skipped and the caller tag set.
                clickViewListener = v -> {
                    // Privacy Box
                    if (PasswordManager.hasPassword()) {
                        // 打开验证页面
                        Intent intent = new Intent(activity, VerifyNumberActivity.class);
                        activity.startActivity(intent);
                    } else {
                        // 没有设置密码
                        Intent intent = new Intent(activity, ResetGuideNumberActivity.class);
                        intent.putExtra("SkipVerifyOldPassword", true);
                        intent.putExtra("JUMPTYPE", "PlugAppClickUtils");
                        activity.startActivity(intent);
                    }
                    pw.dismiss();
                    ReportService.reportEvent("home_app_more_item_click", "privacy_box");
                };
                privacyBox.setOnClickListener(clickViewListener);
            }

        }

        // installStyle is the clone's install flags. It drives the delete label, the shortcut row
        // and the events sent on delete.
        int installStyle = PackageUtils.queryInstallStyle(activity, app.getPackageName());
        // Label rules: with flag 32 the row reads remove_shortcut and the shortcut row stays.
        // Without it, recommended, device-installed and advert items read delete and lose the
        // shortcut row, pending items lose the delete row, and the rest read remove_from_parallel.
        if (BitUtils.hasFlag(installStyle, 32)) {
            delete.setText(R.string.remove_shortcut);
        } else {
            if ((app instanceof HotItem || app instanceof InstalledAppInfo || app instanceof AdvertItem)) {
                delete.setText(R.string.delete);
                // 推荐 APP 或者已安装 APP 不能放入快捷方式
                shortcut.setVisibility(View.GONE);
            } else if (app instanceof PendingAppItem) {
                delete.setVisibility(View.GONE);
            } else {
                // 没有桌面快捷方式，只能从列表中删除
                delete.setText(R.string.remove_from_parallel);
            }
        }

        // 内置插件、长按列表不包含删除app
        if (app instanceof AppItem || app instanceof PendingAppItem) {
            // Applied after the label rules, so AppItem and PendingAppItem never show the delete
            // row or the long-click hint, even when flag 32 is set.
            delete.setVisibility(View.GONE);
            longClickGuide.setVisibility(View.GONE);
        }

        // Final copy captured by the delete lambdas to pick which events are reported.
        final int i = installStyle;

        // Dismisses first, then asks the presenter to open the app detail; the shortcut_add
        // reports follow, and a JSONException only skips them.
        shortcut.setOnClickListener(v -> {
            pw.dismiss();
            // 动态创建到shortcut
            homeController.getPresenter().openAppDetail(app);
            try {
                JSONObject param = new JSONObject();
                param.put("package_name", app.getPackageName());
                ReportService.reportEvent("shortcut_add", param);
                TraceHelper.logEvent("shortcut_add");
                CommonUtils.saveFeedback(false, "shca");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // Recommended, device-installed and advert items get the recommend wording, and adverts
        // also report the delete tap; other items use the default uninstall message.
        delete.setOnClickListener(v -> {
            pw.dismiss();
            String msg = activity.getString(R.string.uninstall_confirm_msg);
            if (app instanceof HotItem || app instanceof InstalledAppInfo || app instanceof AdvertItem) {
                msg = activity.getString(R.string.uninstall_confirm_msg_recommend);
                if (app instanceof AdvertItem) {
                    // 广告icon删除点击显示弹窗时上报
                    JSONObject param = new JSONObject();
                    try {
                        param.put("pkg", app.getPackageName());
                        ReportService.reportEvent("advert_icon_more_delete_click", param);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs only when the user presses delete in the confirm dialog. The presenter removes
            // the app, and adverts are recorded as deleted with the ADICON_SHOW_INHOME flag set.
            // The report is shortcut_delete with flag 32 or uninstall_parallel without it.
            showDeleteConfirm(msg, () -> {
                        // 删除操作
                        homeController.getPresenter().removeApp(app);
                        if (app instanceof AdvertItem) {
                            AdvertManager.getInstance().addDeletedPackage(app.getPackageName());
                            EventTracker.setFlag("ADICON_SHOW_INHOME");
                        }
                        if (BitUtils.hasFlag(i, 32)) {
                            try {
                                JSONObject param = new JSONObject();
                                param.put("eventValue", "delete");
                                param.put("package_name", app.getPackageName());
                                ReportService.reportEvent("shortcut_delete", param);
                                TraceHelper.logEvent("shortcut_delete");
                                CommonUtils.saveFeedback(false, "shcd");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                JSONObject param = new JSONObject();
                                param.put("eventValue", "unistall");
                                param.put("package_name", app.getPackageName());
                                ReportService.reportEvent("uninstall_parallel", param);
                                TraceHelper.logEvent("uninstall_parallel");
                                CommonUtils.saveFeedback(false, "unp");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            // Reported as soon as the confirm dialog is shown, before the user answers, with
            // installstyle clone for flag 32 and ghost otherwise.
            try {
                String installStylePunishString = BitUtils.hasFlag(i, 32) ? "clone"
                        : "ghost";
                JSONObject param = new JSONObject();
                param.put("installstyle", installStylePunishString);
                ReportService.reportEvent("uninstall_double_alert", param);
                TraceHelper.logEvent("uninstall_double_alert");
                CommonUtils.saveFeedback(false, "unta");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // The position is computed before showing; a failure in showAtLocation is swallowed, so no
        // menu appears and nothing further is reported.
        int[] location = calculatePopupPosition(view, contentView);
        try {
            pw.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]);
        } catch (Exception e) {
            // 出现一些异常，反正不报，不要影响体验
        }

    }

    /**
     * 打开系统安装在手机上的app
     */
    private void launchInstalledApp(int position, AppInfo app) {
        // Takes the PackageInfo carried by HotItem or InstalledAppInfo, or looks it up from the
        // system for other types; with null the method ends without loading and without touching
        // the launch counter.
        PackageInfo pkg;
        if (app instanceof HotItem) {
            pkg = ((HotItem) app).getPackageInfo();
        } else if (app instanceof InstalledAppInfo) {
            pkg = ((InstalledAppInfo) app).getPackageInfo();
        } else {
            pkg = PackageUtils.getPackageInfo(homeController.getActivity(), app.getPackageName(), 0);
        }
        if (pkg == null) {
            return;
        }
        List<ApkDataLite> apkDataList = new ArrayList<>();
        // A one-entry list is passed to onApksLoaded with the same arguments for every app, except
        // the one named exactly Dark Mode, which gets true as its last argument.
        ApkDataLite data = new ApkDataLite(pkg.packageName, pkg.applicationInfo.sourceDir, true);
        apkDataList.add(data);
        if (app.getName().equals("Dark Mode")) {
            homeController.onApksLoaded(apkDataList, 32, true, true);
        } else {
            homeController.onApksLoaded(apkDataList, 32, true, false);
        }
        // The counter goes up only when the package differs from the last one started. Example:
        // starting A, A, B → app_lanuch_count rises by 2 and LastLanuchAppName ends as B.
        String packageLast = PrefsManager.getInstance().getString("LastLanuchAppName", "");
        if (TextUtils.isEmpty(packageLast) || !app.getPackageName().equals(packageLast)) {
            PrefsManager.getInstance().put("app_lanuch_count", PrefsManager.getInstance().getInt("app_lanuch_count", 0) + 1);
            PrefsManager.getInstance().put("LastLanuchAppName", app.getPackageName());
        }
        // Drops this package from the recommendation store; commit writes synchronously on the
        // calling thread.
        SharedPreferences preferences = activity.getSharedPreferences("home_recommend_pkg", Context.MODE_PRIVATE);
        preferences.edit().remove(app.getPackageName()).commit();
    }

    /**
     * 启动app,需要判断app是否需要facebook或play game登录
     *
     * @param appInfo app对象
     */
    private void launchApp(int position, AppInfo appInfo) {
        // At most one login check runs per call: until the facebook dialog flag is set, only
        // checkFacebookLogin runs, and after that checkGpLogin runs until its own flag is set. A
        // true result means a guide dialog was shown, and the launch stops here.
        if (!EventTracker.hasFlag("show_needfacebook_login_dialog")) {
            if (checkFacebookLogin(appInfo)) {
                return;
            }
        } else if (!EventTracker.hasFlag("show_needplaygame_login_dialog") && checkGpLogin(appInfo)) {
            return;
        }

        // Past the checks, the presenter receives the app with false, then the launch counter is
        // updated as in launchInstalledApp.
        homeController.getPresenter().setAppEnabled(appInfo, false);

        String packageLast = PrefsManager.getInstance().getString("LastLanuchAppName", "");
        if (TextUtils.isEmpty(packageLast) || !appInfo.getPackageName().equals(packageLast)) {
            PrefsManager.getInstance().put("app_lanuch_count", PrefsManager.getInstance().getInt("app_lanuch_count", 0) + 1);
            PrefsManager.getInstance().put("LastLanuchAppName", appInfo.getPackageName());
        }
    }


    /**
     * 获取需要FaceBook或者GooglePlay登录的app列表
     */
    private void loadLoginLists() {
        // Clearing runs on the calling thread; the loader thread then replaces each list with a
        // new object from the database.
        facebookLoginPackages.clear();
        gpLoginPackages.clear();
        /**
         * 查询app中哪些需要登录facebook 或 play game
         */
        ExecutorService loader = Executors.newSingleThreadExecutor();
        loader.execute(() -> {
            facebookLoginPackages = PackageTables.queryFbLoginPackages(homeController.getActivity(), "facebook");
            gpLoginPackages = PackageTables.queryGpLoginPackages(homeController.getActivity(), "gp");
            EsLog.d(logTag, "getNeedFaceBookOrGpAPP faceBookLogin is == " + facebookLoginPackages.toString());
            EsLog.d(logTag, "getNeedFaceBookOrGpAPP faceBookLogin is == " + gpLoginPackages.toString());
        });
        loader.shutdown();
    }

    /**
     * 检查app是否需要facebook登录，需要时弹出安装facebook的引导
     */
    private boolean checkFacebookLogin(AppInfo appInfo) {
        // Resolves the list lazily: the field first, then a fresh database query, then the
        // face_book_need resource array when both are empty.
        String pkgName = appInfo.getPackageName();
        EsLog.d(logTag, "NeedLoginWithFaceBookOrGame pkg Name == " + pkgName);
        EsLog.d(logTag, "faceBookLogin list = " + facebookLoginPackages.toString());
        if (facebookLoginPackages.size() == 0) {
            facebookLoginPackages = PackageTables.queryFbLoginPackages(homeController.getActivity(), "facebook");
            EsLog.d(logTag, "NeedLoginWithFaceBookOrGame db == " + facebookLoginPackages.toString());
        }

        if (facebookLoginPackages.size() == 0) {
            facebookLoginPackages =
                    new ArrayList<>(
                            Arrays.asList(homeController.getActivity().getResources().getStringArray(R.array.face_book_need)));
            EsLog.d(logTag, "NeedLoginWithFaceBookOrGame arrFaceBook == " + facebookLoginPackages.toString());
        }
        //获取并检查facebook的安装信息
        boolean isInstallFB = LibAppPluginOps.isAppInstalledAsUser(0, "com.facebook.katana");
        EsLog.d(logTag, "isInstallFB == " + isInstallFB);
        if (facebookLoginPackages.contains(pkgName) && !isInstallFB) {
            final PackageInfo facebookPackage = PackageUtils.getPackageInfo(homeController.getActivity(), "com.facebook.katana", 0);
            if (facebookPackage == null) {
                Toast.makeText(homeController.getActivity(), homeController.getActivity().getResources()
                        .getString(R.string.install_facebook_in_phone), Toast.LENGTH_SHORT).show();

                return false;
            }
            // EventTracker.setFlag receives this key before the dialog appears, whichever button is pressed later.
            EventTracker.setFlag("show_needfacebook_login_dialog");
            DialogUtils.getInstance().showInstallGuideDialog(homeController.getActivity(), appInfo.getName() + " " + homeController.getActivity()
                            .getResources().getString(R.string.nedd_face_book_login), appInfo.getIcon(),
                    homeController.getActivity().getResources().getDrawable(R.drawable.facebook_icon), new DialogUtils.EmptyDialogCallback() {
                        @Override
                        public void onConfirm() {
                            super.onConfirm();
                            if (facebookPackage != null) {
                                // On confirm, the engine prompt appears only when the engine is
                                // enabled, the runtimes differ and no x32 exists. Otherwise the
                                // package from the device is loaded and the clicked package is
                                // stored in pendingPackage.
                                if(LibAppPluginOps.engineEnabled() && !LibAppPluginOps.hasSameRuntime("com.facebook.katana")
                                        && !LibAppPluginOps.checkX32Exist()) {
                                    AppUiUtils.promptInstallEngine(homeController.getActivity());
                                }else {
                                    ApkDataLite data = new ApkDataLite(facebookPackage.packageName, facebookPackage.applicationInfo.sourceDir, true);
                                    List<ApkDataLite> apkDataList = new ArrayList<>();
                                    apkDataList.add(data);
                                    homeController.onApksLoaded(apkDataList, 32, false, false);
                                    homeController.pendingPackage = pkgName;
                                }
                            }
                            ReportService.reportEvent("fb_guide_click_add ");
                        }

                        // Cancel gives the presenter the same false call that launchApp makes
                        // after its checks, without updating the launch counter.
                        @Override
                        public void onCancel2() {
                            super.onCancel2();
                            homeController.getPresenter().setAppEnabled(appInfo, false);
                        }
                    });
            // Reported once the dialog is shown; a confirm press is reported separately inside
            // onConfirm.
            ReportService.reportEvent("fb_needlogin_showguide ");
            return true;
        }
        return false;

    }

    /**
     * 检查app是否需要play game登录，需要时弹出安装play game的引导
     */
    private boolean checkGpLogin(AppInfo appInfo) {
        // Mirrors checkFacebookLogin with the game_install_guide array and the
        // com.google.android.play.games package; a true result likewise means its dialog was
        // shown.
        String pkgName = appInfo.getPackageName();
        EsLog.d(logTag, "gpLogin list = " + gpLoginPackages.toString());
        if (gpLoginPackages.size() == 0) {
            gpLoginPackages = PackageTables.queryGpLoginPackages(homeController.getActivity(), "gp");
            EsLog.d(logTag, "NeedLoginWithFaceBookOrGame db == " + gpLoginPackages.toString());
        }

        if (gpLoginPackages.size() == 0) {
            gpLoginPackages =
                    new ArrayList<>(Arrays.asList(homeController.getActivity().getResources().getStringArray(R.array.game_install_guide)));
            EsLog.d(logTag, "NeedLoginWithFaceBookOrGame arrGames == " + gpLoginPackages.toString());
        }
        //获取并检查googlegame的安装信息
        boolean isInstallGp = LibAppPluginOps.isAppInstalledAsUser(0, "com.google.android.play.games");
        EsLog.d(logTag, "isInstallGp == " + isInstallGp);
        // If the package is not installed in the box but is present on the device, the flag is
        // set, the dialog is shown and true is returned; if it is absent from the device, a toast
        // appears and false is returned.
        if (gpLoginPackages.contains(pkgName) && !isInstallGp) {
            final PackageInfo gamesPackage = PackageUtils.getPackageInfo(homeController.getActivity(), "com.google.android.play.games", 0);
            if (gamesPackage == null) {
                Toast.makeText(homeController.getActivity(), homeController.getActivity()
                        .getResources().getString(R.string.install_gp_in_phone), Toast.LENGTH_SHORT).show();
                return false;
            }
            EventTracker.setFlag("show_needplaygame_login_dialog");
            DialogUtils.getInstance().showInstallGuideDialog(homeController.getActivity(), appInfo.getName() + " " + homeController.getActivity()
                            .getResources().getString(R.string.need_gp_login), appInfo.getIcon(),
                    homeController.getActivity().getResources().getDrawable(R.drawable.google_play_game_icon), new DialogUtils.EmptyDialogCallback() {
                        @Override
                        public void onConfirm() {
                            super.onConfirm();
                            if (gamesPackage != null) {
                                if(LibAppPluginOps.engineEnabled() && !LibAppPluginOps.hasSameRuntime("com.google.android.play.games")
                                        && !LibAppPluginOps.checkX32Exist()) {
                                    AppUiUtils.promptInstallEngine(homeController.getActivity());
                                }else {
                                    ApkDataLite data = new ApkDataLite(gamesPackage.packageName, gamesPackage.applicationInfo.sourceDir, true);
                                    List<ApkDataLite> apkDataList = new ArrayList<>();
                                    apkDataList.add(data);
                                    homeController.onApksLoaded(apkDataList, 32, false, false);
                                    homeController.pendingPackage = pkgName;
                                }
                            }
                            ReportService.reportEvent("game_guide_click_add ");
                        }

                        @Override
                        public void onCancel2() {
                            super.onCancel2();
                            homeController.getPresenter().setAppEnabled(appInfo, false);
                        }
                    });
            ReportService.reportEvent("game_start_show_guide");
            return true;
        }
        return false;
    }

    /**
     * Builds a new dialog on each call. Delete runs onConfirm before dismissing; cancel only
     * dismisses and never runs onConfirm.
     */
    private void showDeleteConfirm(String msg, final Runnable onConfirm) {
        final Dialog dialog = new Dialog(activity, R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_delete_confirm);
        TextView cancel = dialog.findViewById(R.id.dialog_btn_cancle);
        cancel.setText(activity.getString(R.string.cancel).toUpperCase());
        cancel.setOnClickListener(v -> dialog.dismiss());
        TextView delete = dialog.findViewById(R.id.dialog_btn_delete);
        delete.setText(activity.getString(R.string.delete).toUpperCase());
        delete.setOnClickListener(v -> {
            onConfirm.run();
            dialog.dismiss();
        });
        TextView content = dialog.findViewById(R.id.dialog_content);
        content.setText(msg);
        dialog.show();
    }

    /**
     * 计算长按菜单显示的位置
     */
    private static int[] calculatePopupPosition(View view, View contentView) {
        // contentView is measured UNSPECIFIED to get its natural height before it is attached. If
        // the space from the anchor's bottom to the screen bottom is below that height, the popup
        // goes above the anchor; otherwise it goes just below. Example: screen 1920, anchor top
        // 1700, anchor height 100, popup 300 → 120 < 300, so y = 1400. With anchor top 800 → y =
        // 800 + 100 = 900. x always equals the anchor's left edge.
        int[] calculatedPos = new int[2];
        int[] location = new int[2];
        // 获取控件在屏幕的位置
        view.getLocationOnScreen(location);
        // 控件基本信息
        int viewHeight = view.getHeight();
        // contentView相关信息
        int screenHeight = AppUiUtils.getScreenHeight();
        // Measured while unattached, so the height reflects the rows made visible or hidden before
        // this call, which is why showAppMenu computes the position last.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int contentViewHeight = contentView.getMeasuredHeight();

        boolean needToReverse = screenHeight - location[1] - viewHeight < contentViewHeight;
        // 在控件的上方显示
        if (needToReverse) {
            calculatedPos[0] = location[0];
            calculatedPos[1] = location[1] - contentViewHeight;
        } else {
            calculatedPos[0] = location[0];
            calculatedPos[1] = location[1] + viewHeight;
        }
        return calculatedPos;
    }
}
