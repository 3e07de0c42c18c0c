/*
 * Lets the user pick a colour theme and then opens the cloned app with it. onCreate builds the
 * list: initViews, then loadVipModules, which reads functionType 1 modules, orders them by
 * colorNames and puts a built-in normal entry first. A click checks the subscription preference
 * and the module's status and unlock flag, stores the chosen theme name in VipMemberManager, and
 * calls openWithTheme. That either launches the existing clone through goToShareOrUnlock or runs
 * installAndApply on a background executor behind a loading dialog. The dialog, isWaitingDismiss
 * and dismissHandler are shared state: showLoadingWithTimeout sets the flag and schedules
 * MSG_DISMISS, and onInstallComplete clears it on the main thread.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import tracking.events.EventTracker;

import com.pelvorix.vbox.assistant.AssistantBundles;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.cms.ExecutorHelper;
import com.pelvorix.vbox.main.database.dao.ModuleQuery;
import com.pelvorix.vbox.main.db.exception.DBException;
import com.pelvorix.vbox.main.home.adapters.ColorSelectAdapter;
import com.pelvorix.vbox.main.home.advert.AppIndexManager;
import com.pelvorix.vbox.main.home.apps.AppInfoCache;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.home.misc.RefreshEvent;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.InstalledAppInfo;
import com.pelvorix.vbox.main.home.models.ScannedAppItem;
import com.pelvorix.vbox.main.home.models.VipModule;
import com.pelvorix.vbox.main.receiver.ReceiverConstants;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.StatusBarHelper;
import com.pelvorix.vbox.main.widgets.SpacingItemDecoration;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the title back button, which onClick handles.
 */
public class SelectColorLaunchActivity extends EsActivity implements View.OnClickListener {
    String TAG = "SelectColorLaunchActivity";
    /**
     * Intent extra key written by start and read back in onCreate; packageNameKey is a separate
     * key used for the outgoing broadcast.
     */
    private static String packageExtraKey = "package";
    private static final int MSG_DISMISS = 0x101;
    /**
     * The wait-time hint appears 2000 ms after showLoadingWithTimeout if onInstallComplete has not
     * run by then.
     */
    private static final long DISMISS_DELAY_MS = 2000;
    public static String packageNameKey = "package_name";

    private ImageView backButton;

    private TextView subtitleView;
    private TextView titleView;

    private ColorSelectAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Owned by each instance of this activity. initViews creates loadingDialog, so the handler
     * always talks to this instance's dialog.
     */
    private boolean isWaitingDismiss;
    private InstallLoadingDialog loadingDialog;
    private String colorDialogKey = "color_showdialog";

    /**
     * -1 means no item has been clicked yet; goToShareOrUnlock refuses to launch while it holds
     * that value.
     */
    private int selectedPosition = -1;
    /**
     * Fixed display order; each name is matched case-insensitively against a module's function
     * name in loadVipModules, and a name with no database row is skipped.
     */
    private String[] colorNames = new String[]{"NORMAL", "DARK", "BLACK GOLD", "BLUE", "GOLDEN", "NIGHT", "CYAN"};
    /**
     * Read from the launch intent; the click handler toasts when this package is missing from the
     * device, and sendPackageBroadcast sends it out.
     */
    private String packageName;

    /**
     * Per instance, so a delayed message only reaches this activity. It does not close the dialog: if
     * the install is still pending when MSG_DISMISS arrives, it only shows the wait-time hint on
     * the current loading dialog.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The flag is false once onInstallComplete has run, so a message still queued after a
            // quick install does nothing.
            if (msg.what == MSG_DISMISS && isWaitingDismiss) {
                loadingDialog.showWaitTimeHint();
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_color_module);
        StatusBarHelper.setStatusBar(this, false, R.drawable.shape_gradient_title);

        // Null when launched without the extra; the status-3 click branch then opens nothing.
        packageName = getIntent().getStringExtra(packageExtraKey);

        // initViews must run first, because loadVipModules hands its list to the adapter created
        // there.
        initViews();
        loadVipModules();
        ReportService.reportEvent("color_module_page_show");
        // Paired with unregister2 in onDestroy, so onRefreshEvent stops being delivered once the
        // activity is gone.
        EventBusUtils.register2(this);

    }


    @Override protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister2(this);
        // Drops a queued MSG_DISMISS so the handler does not touch the dialog after the activity
        // is destroyed.
        dismissHandler.removeMessages(MSG_DISMISS);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.color_module_recycleview);

        backButton = (ImageView) findViewById(R.id.title_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title_content);
        titleView.setText(getString(R.string.icon_more_color_model));

        loadingDialog = new InstallLoadingDialog(this);
        // Not cancelable, so the dialog stays up until onInstallComplete dismisses it.
        loadingDialog.setCancelable(false);

        adapter = new ColorSelectAdapter(this);
        // Two vertical columns; SpacingItemDecoration gets 16 dp top and left gaps through the map
        // keys below.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        HashMap<String, Integer> map = new HashMap<>();

        map.put("top_decoration", AppUiUtils.dpToPx(16));
        map.put("left_decoration", AppUiUtils.dpToPx(16));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(map));
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new ColorSelectAdapter.ColorClickListener() {
            @Override public void onItemClick(int position, VipModule module) {
                selectedPosition = position;
                // Status 3 is the value createNormalModule gives the normal entry; modules with
                // any other status go through the subscription and unlock checks.
                if (module.getVipStatue() != 3) {
                    // A true VPNSUBSUCCESS preference lets every module that is not status 3
                    // through without checking isUnlock.
                    if (PrefsManager.getPrefs().getBoolean("VPNSUBSUCCESS", false)) {
                        // The toast only warns: execution continues to store the theme and open
                        // it.
                        if (PackageUtils.getPackageInfo(getContext(), packageName, 0) == null) {
                            Toast.makeText(SelectColorLaunchActivity.this, getString(R.string.please_clonewp_first), Toast.LENGTH_SHORT).show();
                        }
                        VipMemberManager.getInstance().setSelectedThemeName(module.functionName);
                        adapter.onStatusChanged(position,module.getFunctionName());
                        openWithTheme(module);
                    } else {
                        if (module.isUnlock) {
                            if (PackageUtils.getPackageInfo(getContext(), packageName, 0) == null) {
                                Toast.makeText(SelectColorLaunchActivity.this, getString(R.string.please_clonewp_first), Toast.LENGTH_SHORT).show();
                            }
                            VipMemberManager.getInstance().setSelectedThemeName(module.functionName);
                            adapter.onStatusChanged(position,module.getFunctionName());
                            openWithTheme(module);
                            // Returning here skips reportColorClick, which the subscribed and
                            // locked paths both reach.
                            return;
                        } else {
                            // Locked and not subscribed: only the subscribe dialog is shown, and
                            // no theme is stored or opened.
                            VipSubscribeDialog dialog = new VipSubscribeDialog();
                            dialog.show(getSupportFragmentManager(), "dialog");
                        }
                    }
                    reportColorClick("color_module_page_theme_click");
                } else {
                    // With no package extra nothing is selected or opened, though the click is
                    // still reported.
                    if (!TextUtils.isEmpty(packageName)) {
                        if (PackageUtils.getPackageInfo(getContext(), packageName, 0) == null) {
                            Toast.makeText(SelectColorLaunchActivity.this, getString(R.string.please_clonewp_first), Toast.LENGTH_SHORT).show();
                        }
                        VipMemberManager.getInstance().setSelectedThemeName(module.functionName);
                        adapter.onStatusChanged(position,module.getFunctionName());
                        openWithTheme(module);
                    }
                    reportColorClick("color_module_page_theme_click");
                }

            }
        });
    }




    /**
     * Linear, case-insensitive scan that returns the first match or null; for example "dark" finds
     * a row named DARK.
     */
    private VipModule findModuleByName(List<VipModule> modules, String moduleName) {
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).getFunctionName().equalsIgnoreCase(moduleName)) {
                return modules.get(i);
            }
        }
        return null;
    }

    /**
     * 根据获取到的数据库存储内容，显示各个颜色模块的状态
     */
    private void loadVipModules() {
        ModuleQuery<VipModule> vipModuleModuleQuery = VipMemberManager.getInstance().getDao();
        final String selectedModuleName = VipMemberManager.getInstance().getSelectedThemeName();

        try {
            List<VipModule> colorList = new ArrayList<>();
            // Only functionType 1 rows are read, which is the same type createNormalModule
            // assigns.
            List<VipModule> allModules = vipModuleModuleQuery.query("functionType = " + 1);
            VipModule currentSelectedVipModule = null;
            //一定要按照特定的顺序排列
            for (int i = 0; i < colorNames.length; i++) {
                // Names with no matching row are left out, so the list keeps colorNames order with
                // the gaps closed up.
                VipModule colorModule = findModuleByName(allModules,colorNames[i]);
                if (colorModule != null){
                    colorList.add(colorModule);
                }
                // Only a module that exists can become the current selection, and the stored name
                // is compared case-insensitively.
                if (null != colorModule && selectedModuleName.equalsIgnoreCase(colorModule.getFunctionName())){
                    currentSelectedVipModule = colorModule;
                }
            }

            // Without a subscription, a stored selection pointing at a module that is not status 3
            // is reset to "normal"; an unmatched name leaves currentSelectedVipModule null, and
            // nothing is reset.
            if (currentSelectedVipModule != null&&!PrefsManager.getPrefs().getBoolean("VPNSUBSUCCESS", false)){ //没有订阅
                if (currentSelectedVipModule.getVipStatue()!= 3){
                    VipMemberManager.getInstance().setSelectedThemeName("normal");
                }
            }
            //普通模式放在首位
            colorList.add(0,createNormalModule());
            adapter.setModules(colorList);
        } catch (DBException e) {
            e.printStackTrace();
            List<VipModule> normalOnly = new ArrayList<>();
            normalOnly.add(createNormalModule());
            adapter.setModules(normalOnly);
        }
    }

    /**
     * Opens the cloned WhatsApp with the theme, cloning it first when it has no clone yet.
     */
    private void openWithTheme(VipModule module) {
        // A null result from this lookup with flags 0 means no clone exists yet, so the package is
        // installed first with a flags value of 32.
        if (LibAppPluginOps.getInstalledAppInfo("com.whatsapp", 0) == null) {
            installAndApply("com.whatsapp", 32, module);
        } else {
            goToShareOrUnlock(false, module);
        }
    }

    /**
     * Built in code rather than read from the DAO, and marked unlocked with status 3 so its clicks
     * take the status-3 branch; the expire time is empty.
     */
    private VipModule createNormalModule() {
        VipModule normalModule = new VipModule();
        normalModule.setFunctionName("normal");
        normalModule.setUnlock(true);//默认可以选择这一项
        normalModule.setVipStatue(3);
        normalModule.setExpireTime("");
        normalModule.setFunctionType(1);

        return normalModule;
    }

    @Override public void onClick(View view) {
        if (view.getId() == R.id.title_back) {
            finish();
        }

    }


    /**
     * installAndApply calls this through postMain; clearing isWaitingDismiss turns any
     * still-queued MSG_DISMISS into a no-op.
     */
    final void onInstallComplete() {
        loadingDialog.dismiss();
        EventTracker.setFlag("newuser_install_app");
        isWaitingDismiss = false;
    }

    /**
     * Shows a dialog, so it must run on the main thread; setting the flag after queuing works
     * because the message is handled later on that same thread.
     */
    private void showLoadingWithTimeout() {
        loadingDialog.show();
        dismissHandler.sendEmptyMessageDelayed(MSG_DISMISS, DISMISS_DELAY_MS);
        isWaitingDismiss = true;
    }

    /**
     * 上报分享成功
     */
    private void reportShareSuccess() {
        // When isSingleMode() is false the single_ id is sent, otherwise the multiple_ id; the
        // theme comes from getLastClickName, not from a module argument.
        String eventId = !VipMemberManager.getInstance().isSingleMode() ? "single_vip_share_sucess" : "multiple_vip_share_sucess";
        try {
            JSONObject object = new JSONObject();
            object.put("sourceType", "colormodule");
            object.put("theme", VipMemberManager.getInstance().getLastClickName());
            ReportService.reportEvent(eventId, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void installAndApply(String packageName, int flags, VipModule module) {
        // Checked on the calling thread before any dialog appears; if the package is missing from
        // the device, the toast is the only result.
        if (PackageUtils.getPackageInfo(getContext(), packageName, 0) == null) {
            Toast.makeText(SelectColorLaunchActivity.this, getString(R.string.please_install_whatsapp_first), Toast.LENGTH_LONG).show();
            return;
        }
        // Each call handles one package, so the dialog is given a count of 1.
        loadingDialog.setInstalledCount(1);
        showLoadingWithTimeout();
        // The lambda runs off the main thread and hands UI work back through postMain; inside it,
        // this still refers to the activity.
        ExecutorHelper.getInstance().execute(() -> {
            PackageManager pm = getPackageManager();
            List<ApkDataLite> list = new ArrayList<>();
            if (!TextUtils.isEmpty(packageName)) {
                PackageInfo info = PackageUtils.getPackageInfo(getContext(), packageName, 0);
                if (info == null) {
                    EsLog.e(TAG, "addApp: info is null");
                    ExecutorHelper.getInstance().postMain(() -> onInstallComplete());
                    return;
                }
                list.clear();
                // The list always holds just this one entry, so the loop below runs once.
                list.add(new ApkDataLite(info.packageName, info.applicationInfo.sourceDir, true));
                LinkedHashMap<String, Integer> pkgsMap = new LinkedHashMap<>();
                for (ApkDataLite data : list) {
                    int f = flags;
                    // With the 32 passed by openWithTheme, f becomes 32 | 0x80 = 0xA0 (160), and
                    // 0x4A0 (1184) in the 0x400 branch.
                    f |= 0x80;
                    // With the engine on, a differing runtime adds 0x400 when X32 exists; it is
                    // posted to SelectColorRunnable instead of queued when X32 is absent; a same
                    // runtime queues plain f. With the engine off, only a same runtime is queued.
                    if (LibAppPluginOps.engineEnabled()) {
                        if (!LibAppPluginOps.hasSameRuntime(data.path) && LibAppPluginOps.checkX32Exist()) {
                            pkgsMap.put(data.label, f | 0x400);
                        } else if (!LibAppPluginOps.checkX32Exist() && !LibAppPluginOps.hasSameRuntime(data.path)) {
                            InstalledAppInfo installedAppInfo = new InstalledAppInfo();
                            PackageInfo p = PackageUtils.getPackageInfo(getContext(), data.path, 0);
                            if (p != null) {
                                installedAppInfo.icon = p.applicationInfo.loadIcon(pm);
                                installedAppInfo.name = p.applicationInfo.loadLabel(pm).toString();
                                installedAppInfo.packageName = p.packageName;
                                installedAppInfo.packageInfo = p;

                                // commit() writes synchronously on the executor thread, moving the
                                // package from the recommend set into the 64install set before the
                                // runnable is posted.
                                getSharedPreferences("home_64install_pkg", MODE_PRIVATE)
                                        .edit().putString(installedAppInfo.packageName, installedAppInfo.packageName).commit();
                                getSharedPreferences("home_recommend_pkg", MODE_PRIVATE)
                                        .edit().remove(installedAppInfo.packageName).commit();
                            }

                            // Run on UI Thread
                            ExecutorHelper.getInstance().postMain(new SelectColorRunnable(SelectColorLaunchActivity.this, installedAppInfo));
                        } else {
                            pkgsMap.put(data.label, f);
                        }
                    } else if (LibAppPluginOps.hasSameRuntime(data.path)) {
                        pkgsMap.put(data.label, f);
                    }
                    // An empty map means nothing was queued, so the dialog is closed here;
                    // installPackages is still called with the empty map afterwards.
                    if (pkgsMap.size() == 0) {
                        ExecutorHelper.getInstance().postMain(() -> onInstallComplete());
                    }
                    // this is the activity, because a lambda keeps the enclosing this; the
                    // listener also receives the clicked module.
                    LibAppPluginOps.installPackages(pkgsMap, new SelectColorApkRequestListener(this,module));
                }
                return;
            }
            // Reached only when the package name is empty.
            EsLog.e(TAG, "addApp: pkgname is null");
        });
    }



    /**
     * Static entry point; the name travels under packageExtraKey and is read back in onCreate.
     */
    public static void start(Context context, String packageName) {
        Intent intent = new Intent(context, SelectColorLaunchActivity.class);
        intent.putExtra(packageExtraKey, packageName);
        context.startActivity(intent);
    }

    /**
     * 点击分享弹框一类item上报
     */
    private void reportShareDialogClick(VipModule module, int state) {
        String eventId = "";

        String stateStr = "";
        // When not in single mode the single_ event is used; otherwise status 2 picks the delayed
        // event and every other status the try event.
        if (!VipMemberManager.getInstance().isSingleMode()) {
            eventId = "single_share_dialog_click";
        } else {
            switch (module.getVipStatue()) {
                case 2:
                    eventId = "multiple_share_delayed_dialog_click";
                    break;
                default:
                    eventId = "multiple_share_try_dialog_click";
            }
        }

        try {
            JSONObject object = new JSONObject();
            // Only state 1 counts as installed; any other value is reported as uninstall.
            if (state == 1) {
                stateStr = "install";
            } else {
                stateStr = "uninstall";
            }


            object.put("whatsAppstatue", stateStr);
            object.put("sourceType", "colormodule");
            object.put("theme", module.getFunctionName());
            ReportService.reportEvent(eventId, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 上报分享弹框
     */
    private void reportShareDialogShow(VipModule module) {

        String eventId = "";
        String stateStr = "";
        if (!VipMemberManager.getInstance().isSingleMode()) {
            eventId = "single_share_dialog_show";
        } else {
            switch (module.getVipStatue()) {
                case 2:
                    eventId = "multiple_share_delayed_dialog";
                    break;
                default:
                    eventId = "multiple_share_try_dialog";
            }
        }

        PackageInfo packageInfo = PackageUtils.getPackageInfo(getContext(), "com.whatsapp", 0);
        // Unlike reportShareDialogClick, the installed state here is read from the device rather
        // than passed in.
        boolean state = packageInfo != null;
        try {
            JSONObject object = new JSONObject();
            if (state) {
                stateStr = "install";
            } else {
                stateStr = "uninstall";
            }


            object.put("whatsAppstatue", stateStr);
            object.put("sourceType", "colormodule");
            object.put("theme", module.getFunctionName());
            ReportService.reportEvent(eventId, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报选择皮肤的行为
     */
    private void reportColorClick(String eventId) {

        try {
            JSONObject object = new JSONObject();
            // 0 开始
            object.put("selectPosition", selectedPosition + 1);
            ReportService.reportEvent(eventId, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread, so the adapter can be touched; every item is redrawn without
     * reloading modules from the DAO.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        adapter.notifyDataSetChanged();
    }



    /**
     * 分享或者跳过
     *
     * @param isShare 是否是分享
     */
    void goToShareOrUnlock(boolean isShare, VipModule module) {
        AppItem appItem = AppIndexManager.getInstance().getColorModeItem();
        if (isShare) {
            ScannedAppItem appInfo = AppInfoCache.getInstance().getAppInfo("com.whatsapp");
            // The module's function name fills the format string from sharevip_content, and a
            // fixed link tag is appended.
            String shareText = String.format(getString(R.string.sharevip_content), module.getFunctionName()) + "<a>https://share.example/vip</a>";
            LoadingActivity.startApp(SelectColorLaunchActivity.this, appInfo, 0, false, AssistantBundles.createShareBundle(module.getFunctionName(), shareText, "share", "colormodule"));
            return;
        } else {
            // Type 3 is set on the item before launch and is passed into the color bundle as that
            // value.
            appItem.type = 3;
            if (selectedPosition != -1) {
                // The normal theme opens with the plain open bundle; any other name is passed in a
                // color bundle.
                if (module.getFunctionName().equalsIgnoreCase("normal")) {
                    LoadingActivity.startApp(SelectColorLaunchActivity.this, appItem, 0, false, AssistantBundles.createOpenBundle(0));
                } else {
                    LoadingActivity.startApp(SelectColorLaunchActivity.this, appItem, 0, false, AssistantBundles.createColorBundle(appItem.type, module.getFunctionName()));
                }
            } else {
                Toast.makeText(SelectColorLaunchActivity.this, R.string.chosee_color_atleast, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends ADD_ACTION with this activity's packageName field under packageNameKey.
     */
    void sendPackageBroadcast(AppInfo appInfo) {
        Intent intent = new Intent(ReceiverConstants.AppChangedActions.ADD_ACTION);
        intent.putExtra(packageNameKey, packageName);
        sendBroadcast(intent);
    }

}
