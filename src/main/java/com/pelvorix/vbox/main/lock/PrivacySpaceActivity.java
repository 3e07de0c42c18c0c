/*
 * Lets the user pick installed apps in a four-column checkable grid and add them to the locked-app
 * set kept by AppLockPreferences. onResume shows the loading view and starts one of two loaders,
 * chosen by the LOCK_RECOMMEND_SHOW preference. The first visit shows only CMS-recommended apps,
 * some pre-checked, and later visits show the wider installed list. Both loaders sort appItems and
 * hand them to the main thread through uiHandler. Add saves each checked app, reports it,
 * broadcasts PLUG_UPDATE_ACTION and passes ApkDataLite entries to PrivacySpaceTowActivity. Cancel
 * goes to the same page.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.client.compat.gms.ClientConstants;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.home.apps.ApkDataLoader;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.StatusBarHelper;
import com.pelvorix.vbox.main.widgets.CommonLoadingView;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySpaceActivity extends EsActivity implements View.OnClickListener {
    /**
     * The only message uiHandler acts on. Both loaders send it once appItems is filled and sorted.
     */
    private static final int MSG_REFRESH_LIST = 17;//刷新applist
    /**
     * Modes passed to the adapter's setMode. toggleSelectAll flips between them.
     */
    private static final int SELECT_NONE = 0;
    private static final int SELECT_ALL = 1;
    private SelectableAppAdapter appAdapter=null;
    /**
     * Shared by both loaders: cleared at the start of each load, filled in the callback, then
     * handed to the adapter on the main thread.
     */
    private List<AppInfo> appItems = new ArrayList<>();
    private RecyclerView appList;
    private PackageManager packageManager;
    private GridLayoutManager layoutManager;
    private TextView addButton;
    private TextView cancelButton;
    private int selectAllMode = 0;
    private CommonLoadingView loadingView;
    /**
     * Filled only by the Add click, which then leaves the screen, so Cancel passes it on empty.
     */
    private ArrayList<ApkDataLite> selectedApkList = new ArrayList<>();
    private ApkDataLoader appLoader;

    /**
     * UI Thread
     */
    private Handler uiHandler =
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_REFRESH_LIST:
                            hideLoading();
                            // The adapter is attached only here, after a load finishes, so the
                            // grid stays empty while the loading view shows.
                            appList.setAdapter(appAdapter);
                            appAdapter.setItems(appItems, false);
                            break;
                    }
                    super.handleMessage(msg);
                }
            };

    /**
     * Lists installed packages except the app itself, packages ApkDataLoader.isExcluded rejects,
     * and the locked ones described below.
     */
    private void loadAvailableApps() {
        appItems.clear();
        appLoader = new ApkDataLoader(this);
        Set<String> set = AppLockPreferences.getInstance().getLockedPackages();
        appLoader
                .loadInstalledPackages()
                .done(
                        list -> {
                            String pkgName;
                            for (int i = 0; i < list.size(); i++) {
                                PackageInfo pi = list.get(i);
                                pkgName = list.get(i).packageName;
                                boolean isAdu =
                                                LibAppPluginOps.isAppInstalledAsUser(
                                                        0, pkgName);
                                // Skips a package only when it is in the locked set and
                                // LibAppPluginOps reports it installed for user 0. A locked
                                // package not installed there is offered again.
                                if (!set.contains(pkgName) || !isAdu) {
                                    AppInfo app = new AppInfo();
                                    app.setPackageName(pkgName);
                                    app.setPackageName(pkgName);
                                    app.setName(pi.applicationInfo.loadLabel(packageManager).toString());
                                    app.setIcon(pi.applicationInfo.loadIcon(packageManager));
                                    // lastUpdateTime is used as the sort key below.
                                    app.setId(pi.lastUpdateTime);
                                    if (!ApkDataLoader.isExcluded(pi)) {
                                        if (!isSelfPackage(pi)) {
                                            appItems.add(app);
                                        }
                                    }
                                }
                            }
                            // Sorts by id in descending order, so the most recently updated app
                            // comes first. For example, ids 200 and 100 give 200-100>0, which
                            // returns -1, so 200 sorts ahead.
                            Collections.sort(appItems, (o1, o2) -> o1.getId() - o2.getId() > 0 ? -1 : (
                                    o1.getId() - o2.getId() == 0 ? 0 : 1));

                            // No views are touched here; the refresh is posted to uiHandler
                            // instead.
                            uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                        });
    }

    /**
     * First-visit variant. It keeps only packages in the CMS recommend list that are not yet
     * locked, and pre-checks those that are also in the choose list.
     */
    private void loadRecommendedApps() {
        appItems.clear();
        appLoader = new ApkDataLoader(this);
        Set<String> set = AppLockPreferences.getInstance().getLockedPackages();
        List<String> recommendList = CmsVpnConfig.getRecommendList();
        List<String> chooseList = CmsVpnConfig.getChooseList();
        appLoader
                .loadInstalledPackages()
                .done(
                        list -> {
                            String pkgName;
                            for (int i = 0; i < list.size(); i++) {
                                PackageInfo pi = list.get(i);
                                pkgName = list.get(i).packageName;

                                if (!recommendList.contains(pkgName) || set.contains(pkgName)) {
                                    continue;
                                }

                                AppInfo app = new AppInfo();
                                app.setPackageName(pkgName);
                                app.setName(
                                        pi.applicationInfo.loadLabel(packageManager).toString());
                                app.setIcon(pi.applicationInfo.loadIcon(packageManager));
                                // Pre-checked apps count as selected when Add is tapped, even if
                                // the user never touches them.
                                if (chooseList.contains(pkgName)) {
                                    app.setChecked(true);
                                }
                                app.setId(pi.lastUpdateTime);
                                if (!ApkDataLoader.isExcluded(pi)) {
                                    if (!isSelfPackage(pi)) {
                                        appItems.add(app);
                                    }
                                }
                            }
                            Collections.sort(appItems, (o1, o2) -> o1.getId() - o2.getId() > 0 ? -1 : (o1.getId() - o2.getId() == 0 ? 0 : 1));

                            uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                        });
    }

    private void bindListeners() {
        addButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Uses appAdapter created in initViews, so this must run after it.
        appAdapter.setOnItemSelectListener(new SelectableAppAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position , List<AppInfo> items) {
                // A tap flips the item's checked flag in the adapter's list and redraws the whole
                // grid.
                AppInfo info = items.get(position);
                if (!info.isChecked()) {
                    info.setChecked(true);
                } else {
                    info.setChecked(false);
                }
                appAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews() {
        appList = findViewById(R.id.recyclerview);
        addButton = findViewById(R.id.btn_add);
        cancelButton = findViewById(R.id.btn_cancle);
        loadingView = findViewById(R.id.fragment_list_app_progressbar);
        findViewById(R.id.title_back)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
        TextView mTitle = findViewById(R.id.title_content);
        mTitle.setText(getResources().getString(R.string.add_application));

        appAdapter = new SelectableAppAdapter(this);
        layoutManager = new GridLayoutManager(this, 4);
        appList.addItemDecoration(
                new GridDividerDecoration(1, 1, getResources().getColor(R.color.gray_dim), true));
        appList.setLayoutManager(layoutManager);
    }

    private void navigateToNextPage() {
        Intent intent = new Intent(PrivacySpaceActivity.this, PrivacySpaceTowActivity.class);
        // The selection goes under va.extra.APP_INFO_LIST, and finish removes this screen from the
        // back stack.
        intent.putParcelableArrayListExtra("va.extra.APP_INFO_LIST", selectedApkList);
        startActivity(intent);
        finish();
    }

    /**
     * selectAllMode starts at SELECT_NONE, so the single call in onCreate switches it to
     * SELECT_ALL and passes that to the adapter before any items load.
     */
    private void toggleSelectAll() {
        int mode;
        if (selectAllMode == SELECT_NONE) {
            mode = SELECT_ALL;
        } else {
            mode = SELECT_NONE;
        }
        selectAllMode = mode;
        appAdapter.setMode(selectAllMode);
    }

    //显示加载状态
    public void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnim();
    }

    //隐藏加载状态
    public void hideLoading(){
        loadingView.setVisibility(View.GONE);
        loadingView.stopAnim();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                ReportService.reportEvent("private_add_page_add_click");

                // Counts and processes only the checked apps in the adapter's current list. Each
                // one is saved and reported before the empty check below.
                int items = 0;
                List<AppInfo> apps = appAdapter.getApps();
                for (int i = 0; i < apps.size(); i++) {
                    AppInfo app = apps.get(i);
                    if (app.isChecked()) {
                        items++;

                        saveAppToPrivate(app.getPackageName());

                        // PackageInfo is fetched again to get the APK sourceDir for ApkDataLite.
                        PackageInfo pInfo =
                                PackageUtils.getPackageInfo(this, app.getPackageName(), 0);
                        selectedApkList.add(
                                new ApkDataLite(
                                        pInfo.packageName, pInfo.applicationInfo.sourceDir, true));
                    }
                }
                // If nothing was checked, a toast asks for a selection and the screen stays, with
                // nothing saved, broadcast or passed on.
                if (items <= 0) {
                    Toast.makeText(this, "请选择应用", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The broadcast goes out once, after all checked apps are saved.
                sendBroadcast(new Intent(AppConstants.PLUG_UPDATE_ACTION));
                navigateToNextPage();
                break;

            case R.id.btn_cancle:
                // Cancel still opens the next page, passing whatever selectedApkList holds.
                navigateToNextPage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_space);
        //设置状态栏颜色渐变
        StatusBarHelper.applyStatusBar(this, false, R.drawable.shape_gradient_title);
        packageManager = getPackageManager();
        initViews();
        bindListeners();
        toggleSelectAll();
        // The show event gets the recommend tag only on the first visit, because onResume sets
        // LOCK_RECOMMEND_SHOW afterwards. Later visits send an empty tag.
        ReportService.reportEvent("private_add_page_show",
                PrefsManager.getInstance().getBoolean("LOCK_RECOMMEND_SHOW", false) ? "" : "recommend");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads from scratch. The flag is set as soon as the recommended load
        // starts, so any later resume shows the full list.
        boolean isRecommendShow = PrefsManager.getInstance().getBoolean("LOCK_RECOMMEND_SHOW", false);
        showLoading();
        if(isRecommendShow){
            //默认加载所有应用
            loadAvailableApps();
        }else {
            //只加载推荐应用列表
            loadRecommendedApps();
            PrefsManager.getInstance().putBoolean("LOCK_RECOMMEND_SHOW", true);
        }
    }

    private boolean isSelfPackage(PackageInfo applicationInfo) {
        // A null-safe comparison against ClientConstants.SELF_PACKAGE_NAME, which keeps this app
        // out of both loaded lists.
        return applicationInfo != null
                && !TextUtils.isEmpty(applicationInfo.packageName)
                && applicationInfo.packageName.equals(ClientConstants.SELF_PACKAGE_NAME);
    }

    private void saveAppToPrivate(String packageName) {
        AppLockPreferences appLockPreferences = AppLockPreferences.getInstance();
        // Empty names are ignored, and private_add_app is reported only for names that were saved.
        if (!TextUtils.isEmpty(packageName)) {
            appLockPreferences.addLockedPackage(packageName);
            reportAddEvent("private_add_app", packageName);
        }
    }

    private void reportAddEvent(String key, String packageName) {
        // Sends the package under the key pkg. If building the JSON fails, the stack trace is
        // printed and no event is sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pkg", packageName);
            ReportService.reportEvent(key, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
