/*
 * Shows the apps locked in the privacy box as a four-column grid. reloadApps rebuilds the grid
 * from the AppLockPreferences locked set on each resume and after each change. In normal mode, a
 * tap opens the app if the engine has it for user 0, or installs it first through InstallTask. In
 * select mode, taps check items, and the cancel button unlocks the checked ones by removing them
 * from the locked set. App lists passed in the launch intent are installed in the background with
 * InstallLoadingDialog showing progress, and the task calls back into reloadApps, removeApp,
 * reportAddSuccess and launchApp. selectionMode, inSelectMode, selectedCount and allSelected
 * together hold the selection state and change together.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.assistant.AssistantBundles;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.InstallLoadingDialog;
import com.pelvorix.vbox.main.home.LoadingActivity;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.ScannedAppItem;
import com.pelvorix.vbox.main.home.apps.AppInfoCache;
import com.pelvorix.vbox.main.home.apps.ShortcutIconListener;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.StatusBarHelper;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySpaceTowActivity extends EsActivity implements View.OnClickListener {
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private VpnAppAdapter adapter = null;
    /**
     * Filled here and handed to the adapter through setItems. reloadApps clears and refills it,
     * and the delete listener removes from it by adapter position.
     */
    private List<AppInfo> appList = new ArrayList<>();
    private static final int MODE_NORMAL = 0; // 正常模式
    private static final int MODE_SELECT = 1; // 选择模式
    /**
     * Only toggleSelectMode changes this. It sets inSelectMode to match and passes the same mode
     * to the adapter.
     */
    private int selectionMode = MODE_NORMAL;
    private ImageView unlockButton;
    private ImageView settingsButton;
    private TextView selectAllText;
    private Button cancelButton;

    private ImageView addButton;
    private AppLockPreferences privacyManager;
    /**
     * True once every item is checked. It decides whether the select-all text checks or unchecks
     * everything.
     */
    private boolean allSelected = false;
    /**
     * Package-private so that InstallTask can advance progress on it and dismiss it.
     */
    InstallLoadingDialog loadingDialog;

    /**
     * In select mode, every checked item is unchecked and counted down before leaving the mode, so
     * selectedCount returns to 0. In normal mode, back closes the activity.
     */
    private void handleBackPress() {
        if (selectionMode == MODE_SELECT) {
            List<AppInfo> apps = adapter.getApps();
            for(int i = 0; i< apps.size(); i++) {
                AppInfo info = apps.get(i);
                if(info.isChecked()) {
                    info.setChecked(false);
                    --selectedCount;
                }
            }
            toggleSelectMode();
        } else {
            finish();
        }
    }

    /**
     * Rebuilds the list from the locked set on every call. A locked package the host package
     * manager no longer knows is taken out of the set here. With an empty set the adapter is
     * handed the empty list and the unlock button is refreshed.
     */
    final void reloadApps() {
        // Cleared first so that repeated reloads never duplicate entries. Each AppInfo is built
        // fresh, so check marks from select mode are not carried over.
        appList.clear();
        PackageManager pm = getPackageManager();
        Set<String> packagenames = privacyManager.getLockedPackages();
        if (packagenames.size() > 0) {
            for (String packagename : packagenames) {
                PackageInfo packageInfo = PackageUtils.getPackageInfo(this, packagename, 0);
                if (packageInfo != null) {
                    String name = packageInfo.applicationInfo.loadLabel(pm).toString();
                    String pkn = packageInfo.packageName;
                    AppInfo app = new AppInfo();
                    app.setName(name);
                    app.setPackageName(pkn);
                    app.setIcon(packageInfo.applicationInfo.loadIcon(pm));
                    appList.add(app);
                } else {
                    // removeApp also reports the removal and refreshes the unlock button.
                    removeApp(packagename);
                }
            }
            // The adapter is attached to the grid only when at least one package is locked;
            // setItems below runs either way.
            recyclerView.setAdapter(adapter);
        }
        adapter.setItems(appList, false);
        updateUnlockButton();
    }
    private void setupListeners() {
        settingsButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        // Handles taps from the adapter, which passes its own list; pos indexes that list.
        adapter.setOnItemClickListener(new VpnAppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, List<AppInfo> list) {
                // Negative positions and an empty list are ignored.
                if(pos < 0) return;
                if (list.size() == 0) return;
                AppInfo info = list.get(pos);
                // Checking increments selectedCount; once it reaches the list size (for example,
                // the second of two items), the label switches to unselect all. Unchecking
                // decrements it and always clears allSelected.
                if(inSelectMode) {
                    if(!info.isChecked()) {
                        selectedCount++;
                        info.setChecked(true);
                        if(selectedCount == list.size()) {
                            allSelected = true;
                            selectAllText.setText("取消全选");
                        }
                    } else {
                        info.setChecked(false);
                        --selectedCount;
                        allSelected = false;
                        selectAllText.setText("全选");
                    }
                    adapter.notifyDataSetChanged();
                    // The cancel button, which performs the unlock, is usable only while something
                    // is checked.
                    if(selectedCount > 0) {
                        setCancelEnabled(true);
                    } else {
                        setCancelEnabled(false);
                    }
                } else {
                    //start app
                    if (LibAppPluginOps.isAppInstalledAsUser(0, info.getPackageName())) {
                        openApp(info.getPackageName(), null);
                    } else {
                        checkAndInstall(info.getPackageName());
                    }
                }
            }
        });
    }

    private void initViews() {
        // Not cancelable, so it stays up until InstallTask dismisses it.
        loadingDialog = new InstallLoadingDialog(getContext());
        loadingDialog.setCancelable(false);
        recyclerView = findViewById(R.id.recyclerview);
        adapter = new VpnAppAdapter(this);
        // Four items per row.
        gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        unlockButton = findViewById(R.id.unlock);
        settingsButton = findViewById(R.id.settings);
        selectAllText = findViewById(R.id.all_select);
        cancelButton = findViewById(R.id.btn_cancle);
        addButton = findViewById(R.id.floatingActionButton);
        findViewById(R.id.title_back).setOnClickListener(this);
        TextView titleContent = findViewById(R.id.title_content);
        titleContent.setText(getResources().getString(R.string.privacy_box));
        ReportService.reportEvent("private_second_page_show");

        // A delete removes the item from appList by position, updates the adapter, uninstalls the
        // package for user 0 and takes it out of the locked set. An empty package name changes
        // nothing.
        adapter.setDeleteListener(new VpnAppAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int pos, String packageName) {
                if (!TextUtils.isEmpty(packageName)) {
                    appList.remove(pos);
                    adapter.setItems(appList, false);
                    uninstallApp(packageName, 0);
                    removeApp(packageName);
                }
            }
        });
    }

    /**
     * Holds the intent last delivered. It is set in onCreate, replaced in onNewIntent and read
     * again in onResume.
     */
    private Intent launchIntent;
    private void handleIntentApps() {
        // The dialog is sized to the list length and shown before the task starts. These installs
        // use flags 32 and do not launch afterwards.
        ArrayList appInfoList = launchIntent.getParcelableArrayListExtra("va.extra.APP_INFO_LIST");
        if (appInfoList != null && appInfoList.size() > 0) {
            loadingDialog.setInstalledCount(appInfoList.size());
            loadingDialog.show();
            startInstallTask(appInfoList, 32, true, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_space_tow);
        StatusBarHelper.setStatusBar(this, false, R.drawable.shape_gradient_title);
        // launchIntent and privacyManager must be set, and initViews must run, before
        // setupListeners and handleIntentApps, which use the views, adapter, dialog and intent.
        launchIntent = getIntent();
        privacyManager = AppLockPreferences.getInstance();
        initViews();
        setupListeners();
        handleIntentApps();
    }

    /**
     * Counts checked items and is kept in step by item taps, select all, back and unlock.
     */
    private int selectedCount = 0;
    private boolean inSelectMode = false;

    /**
     * Checks or unchecks every adapter item depending on allSelected. It then sets selectedCount
     * to the item count or 0, flips the label and cancel button, and redraws once.
     */
    private void toggleSelectAll() {
        if(adapter == null) return;
        if(!allSelected) {
            int size = adapter.getApps().size();

            for(int i = 0; i< size; i++) {
                adapter.getApps().get(i).setChecked(true);
            }
            selectedCount = adapter.getApps().size();
            selectAllText.setText("取消全选");
            allSelected = true;
        } else {
            int size = adapter.getApps().size();
            for(int i = 0; i < size; i++) {
                adapter.getApps().get(i).setChecked(false);
            }
            selectedCount = 0;
            selectAllText.setText("全选");
            allSelected = false;
        }

        if(selectedCount > 0) {
            setCancelEnabled(true);
        } else {
            setCancelEnabled(false);
        }

        adapter.notifyDataSetChanged();
    }
    private void toggleSelectMode() {
        // Entering select mode hides settings, unlock and add, and shows a disabled cancel button.
        // Leaving clears allSelected and restores the label and buttons. selectedCount is not
        // reset here; callers bring it to 0 before leaving the mode.
        selectionMode = selectionMode == MODE_NORMAL ? MODE_SELECT : MODE_NORMAL;

        if (selectionMode == MODE_SELECT) {
            inSelectMode = true;
            settingsButton.setVisibility(View.GONE);
            unlockButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            setCancelEnabled(false);
            addButton.setVisibility(View.GONE);

        } else {
            inSelectMode = false;
            allSelected = false;
            selectAllText.setText("全选");
            settingsButton.setVisibility(View.VISIBLE);
            unlockButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
        }

        adapter.setMode(selectionMode);
    }

    /**
     * The unlock button is enabled and opaque only while some package is locked; otherwise it is
     * disabled at half opacity.
     */
    private void updateUnlockButton() {
        if (privacyManager.getLockedPackages().size() > 0) {
            unlockButton.setEnabled(true);
            unlockButton.setAlpha(1f);
        } else {
            unlockButton.setEnabled(false);
            unlockButton.setAlpha(0.5f);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onClick(View v) {
        // Back in the title bar behaves like the system back key.
        if(v.getId() == R.id.title_back) {
            handleBackPress();
        } else if(v.getId() == R.id.all_select) {
            toggleSelectAll();
        } else if(v.getId() == R.id.floatingActionButton) {
            ReportService.reportEvent("private_second_page_add_click");
            startActivity(new Intent(PrivacySpaceTowActivity.this, PrivacySpaceActivity.class));
        } else if(v.getId() == R.id.unlock) {
            ReportService.reportEvent("private_second_page_unlock_click");
            toggleSelectMode();
        } else if(v.getId() == R.id.btn_cancle) {
            List<AppInfo> apps = adapter.getApps();
            int success = 0;
            for(int i = 0; i< apps.size(); i++) {
                AppInfo info =  apps.get(i);
                if(info.isChecked()) {
                    removeApp(info.getPackageName());
                    success++;
                    --selectedCount;
                }
            }
            if(success > 0) {
                Toast.makeText(this, getResources().getString(R.string.unlock_success), Toast.LENGTH_SHORT).show();
            }
            if(selectedCount <= 0) {
                toggleSelectMode();
            }

            reloadApps();
            Intent intent = new Intent(AppConstants.PLUG_UPDATE_ACTION);
            sendBroadcast(intent);
        } else if(v.getId() == R.id.settings) {
            // Settings opens the drop-down menu anchored to the tapped view.
            showMorePopup(v);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces launchIntent, so its app list is installed now and its extra is
        // cleared by the next onResume.
        launchIntent = intent;
        handleIntentApps();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the intent carries an app list, the install task reloads the list when it
        // finishes, so the reload here is skipped. The extra is then removed from launchIntent,
        // so later resumes reload the list.
        ArrayList appInfoList = launchIntent.getParcelableArrayListExtra("va.extra.APP_INFO_LIST");
        if (appInfoList == null || appInfoList.size() <= 0) {
            reloadApps();
        } else {
            launchIntent.removeExtra("va.extra.APP_INFO_LIST");
        }
    }
    /**
     * InstallTask calls this on each successful install callback; the package goes under
     * package_name.
     */
    final void reportAddSuccess(String pkg) {
        JSONObject params = new JSONObject();
        try {
            params.put("package_name", pkg);
            ReportService.reportEvent("privacy_addapp_sucess", (JSONObject)params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * An empty package name skips the removal and the event, but the unlock button is still
     * refreshed.
     */
    final void removeApp(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            privacyManager.removeLockedPackage(pkg);
            reportEventWithPkg("private_remove_app", pkg);
        }
        updateUnlockButton();
    }

    /**
     * Installs one package. The APK path is the sourceDir of the package info PackageUtils
     * returns. The dialog expects one item, the flags are 32, and the app is launched when the
     * install finishes.
     */
    private void installApp(String pkg) {
        loadingDialog.setInstalledCount(1);
        loadingDialog.show();
        PackageInfo packageInfo = PackageUtils.getPackageInfo(getContext(), pkg, 0);
        List<ApkDataLite> apkDataLites = new ArrayList<>();
        ApkDataLite apkData = new ApkDataLite(packageInfo.packageName, packageInfo.applicationInfo.sourceDir, true);
        apkDataLites.add(apkData);
        startInstallTask(apkDataLites, 32, true, true);
    }
    /**
     * Cleans up before uninstalling: removes the engine shortcut, evicts the cached app info and
     * clears the 64-bit install mark. Returns the engine's uninstall result.
     */
    public boolean uninstallApp(String packageName, int userId) {
        LibAppPluginOps.removeShortcut(userId, packageName, null, new ShortcutIconListener(this, 32, false));
        AppInfoCache.getInstance().evict(packageName);
        getSharedPreferences("home_64install_pkg", MODE_PRIVATE).edit().remove(packageName).apply();

        boolean success = LibAppPluginOps.uninstallPackageAsUser(packageName, userId);

        return success;
    }

    /**
     * Enabled shows white text, disabled shows black.
     */
    private void setCancelEnabled(boolean enable) {
        if(enable) {
            cancelButton.setEnabled(true);
            cancelButton.setTextColor(getResources().getColor(R.color.color_white));
        } else {
            cancelButton.setEnabled(false);
            cancelButton.setTextColor(getResources().getColor(R.color.colorBlack));
        }
    }

    /**
     * With no app info, the installed info for user 0 is looked up; if there is none, nothing is
     * launched.
     */
    private void openApp(String pkg, com.pelvorix.vbox.main.home.models.AppInfo info) {
        // The only caller here passes null, so the lookup for user 0 is the path used.
        if (info != null) {
            launchApp(info, false);
        } else {
            EsInstalledApkInfo installedAppInfo = LibAppPluginOps.getInstalledAppInfo(pkg, 0);
            if (installedAppInfo != null) {
                ScannedAppItem app = new ScannedAppItem(this, installedAppInfo);
                launchApp(app, false);
            }
        }
    }

    /**
     * Same routing as InstallTask. With the engine enabled, installing needs checkX32Exist or the
     * same runtime; with it disabled, only the same runtime. Otherwise the engine install prompt
     * is shown, and the disabled case also reports the guide event.
     */
    private void checkAndInstall(String packageName) {
        if (LibAppPluginOps.engineEnabled()) {
            if (LibAppPluginOps.checkX32Exist() || LibAppPluginOps.hasSameRuntime(packageName)) {
                installApp(packageName);
            } else {
                AppUiUtils.promptInstallEngine(this);
            }
        } else {
            if (!LibAppPluginOps.hasSameRuntime(packageName)) {
                AppUiUtils.promptInstallEngine(this);
                ReportService.reportEvent("64engine_show_guide");
            } else {
                installApp(packageName);
            }
        }
    }

    /**
     * Each call starts a new InstallTask thread; only the list, the flags and the auto-launch
     * choice reach it.
     */
    private void startInstallTask(List<ApkDataLite> apkList, int flags, boolean total, boolean isAutoLaunch) {
        InstallTask task = new InstallTask(this, apkList, flags, isAutoLaunch);
        task.start();
    }
    /**
     * Sends the package under the pkg key, unlike reportAddSuccess and launchApp, which use
     * package_name.
     */
    private void reportEventWithPkg(String event, String pkg) {
        JSONObject params = new JSONObject();
        try {
            params.put("pkg", pkg);
            ReportService.reportEvent(event, (JSONObject)params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void showMorePopup(View anchorView) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.app_lock_popup, null);
        final TextView forgetPasswordView = popupView.findViewById(R.id.app_lock_forget_password);
        final TextView hideTrackView = popupView.findViewById(R.id.app_lock_hide_track);
        final TextView shortcutView = popupView.findViewById(R.id.shortcut);
        // A wrap-content popup that is focusable and outside-touchable, with a background drawable
        // so that a touch outside closes it.
        PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View.OnClickListener menuOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a stored password, the user first verifies it on VerifyNumberActivity in
                // ResetPassword mode. Without one, the reset guide opens and skips the
                // old-password step.
                if (v == forgetPasswordView) {
                    ReportService.reportEvent("private_second_page_more_changepass_click");
                    if (PasswordManager.hasPassword()) {
                        Intent intent = new Intent(PrivacySpaceTowActivity.this,
                                VerifyNumberActivity.class);
                        intent.putExtra("TYPE", "ResetPassword");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(PrivacySpaceTowActivity.this,
                                ResetGuideNumberActivity.class);
                        intent.putExtra("SkipVerifyOldPassword", true);
                        startActivity(intent);
                    }
                } else if (v == hideTrackView) {
                    // Shares the share_content text, followed by the store listing address,
                    // through the system chooser.
                    ReportService.reportEvent("private_second_page_more_share_click");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    String shareText = getResources().getString(R.string.share_content)
                            + "https://play.google.com/store/apps/details?id=com.bellevo.spaces.multi.accounts.app";
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));
                } else if (v == shortcutView) {
                    ReportService.reportEvent("private_second_page_shortcut_click");
                    // Adds a home-screen shortcut named after the privacy box string, using its
                    // icon.
                    String appName = getResources().getString(R.string.privacy_box);
                    AppUiUtils.addVerifyShortcut(PrivacySpaceTowActivity.this,appName,R.drawable.image_icon_privacy_box);
                }
                // Every menu choice closes the popup.
                popupWindow.dismiss();
            }
        };
        forgetPasswordView.setOnClickListener(menuOnClickListener);
        hideTrackView.setOnClickListener(menuOnClickListener);
        shortcutView.setOnClickListener(menuOnClickListener);
        popupWindow.showAsDropDown(anchorView, 0, 0);
    }

    /**
     * Only a ScannedAppItem is started; any other app is only marked as launched. Any
     * Throwable from starting is caught, so the start event is still reported.
     */
    public void launchApp(com.pelvorix.vbox.main.home.models.AppInfo info, boolean isStartFromWidget) {
        try {
            // The package name is read first so that it is marked launched for user 0 even when
            // info is not a ScannedAppItem.
            String pkn = info.getPackageName();
            if (info instanceof ScannedAppItem) {
                ScannedAppItem app = (ScannedAppItem) info;
                // Starting clears the item's new flag.
                app.isNew = false;
                final Bundle coloredBundle;
                String color_name = VipMemberManager.getInstance().getSelectedThemeName();
                // One specific package gets a colored bundle when a theme other than normal is
                // selected, and this path always passes false for the widget flag. Every other app
                // gets the open bundle and keeps isStartFromWidget.
                if(info.getPackageName().equals("com.whatsapp") && !TextUtils.isEmpty(color_name) && !color_name.equalsIgnoreCase("normal")) {
                    coloredBundle = AssistantBundles.createColorBundle(3, color_name);
                    LoadingActivity.startApp(this, info, 0, false, coloredBundle);
                } else {
                    LoadingActivity.startApp(this,app, 0, isStartFromWidget, AssistantBundles.createOpenBundle(0));
                }
            }
            LibAppPluginOps.setPackageLaunch(0, pkn, true);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // The start event is sent whether or not starting succeeded.
        JSONObject params = new JSONObject();
        try {
            params.put("package_name", info.getPackageName());
            ReportService.reportEvent("private_start_app", (JSONObject)params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
