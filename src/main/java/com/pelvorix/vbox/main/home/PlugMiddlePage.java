/*
 * Shows a details page for one installed plugin app, named by a package-name extra, with its name,
 * its icon, a launch button and a dark-mode toggle. `launchPage` starts the activity. `onCreate`
 * reads the extra, wires the views, then `bindAppInfo` looks up the app and fills them in. The
 * dark-mode flag is a per-package boolean in the "global_config" preferences, keyed by package
 * name and defaulting to false. When the lookup fails, `appInfo` stays null: saving is skipped and
 * launching shows a "not found" toast.
 */
package com.pelvorix.vbox.main.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.assistant.AssistantBundles;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.models.ScannedAppItem;
import com.pelvorix.vbox.main.util.StatusBarHelper;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;

/**
 * 插件详情页面
 */
public class PlugMiddlePage extends EsActivity implements View.OnClickListener {

    /**
     * Intent extra key that carries the package name from launchPage to onCreate.
     */
    public static final String EXTRA_PKG_NAME = "pkg_name";

    private String pkgName = "";
    private TextView appNameTitle;
    private TextView appNameBottom;
    private ImageView appIcon;
    private RelativeLayout backLayout;
    private RelativeLayout launchLayout;
    private LinearLayout darkModuleLayout;
    private ScannedAppItem appInfo;
    private Switch darkModeSwitch;

    /**
     * Writes the switch state under the app's package name with commit, so the write is
     * synchronous. Without a loaded app, it only logs.
     */
    private void saveDarkMode() {
        if (appInfo != null) {
            getSharedPreferences("global_config", Context.MODE_PRIVATE).edit().putBoolean(appInfo.getPackageName(), darkModeSwitch.isChecked()).commit();

        } else {
            EsLog.e("darkmodule","packageappData is null");
        }
    }

    private void bindAppInfo() {
        // getStringExtra may return null here; isEmpty covers both null and "". The page then
        // stays unfilled and appInfo remains null.
        if (TextUtils.isEmpty(pkgName)) {
            Toast.makeText(this, R.string.string_app_noexist, Toast.LENGTH_SHORT).show();
            return;
        }
        // The app is looked up with 0 as the second argument. A null result means the package is
        // not installed there.
        EsInstalledApkInfo installedAppInfo = LibAppPluginOps.getInstalledAppInfo(pkgName, 0);
        if (installedAppInfo == null) {
            Toast.makeText(this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        appInfo = new ScannedAppItem(this, installedAppInfo);
        appNameTitle.setText(appInfo.name);
        appNameBottom.setText(appInfo.name);
        appIcon.setImageDrawable(appInfo.icon);

        if (appInfo != null) {
            SharedPreferences sharedPreferences = getSharedPreferences("global_config", Context.MODE_PRIVATE);
            boolean isDark = sharedPreferences.getBoolean(appInfo.getPackageName(), false);
            // setChecked fires the change listener set in initViews, which writes the value just
            // read back to preferences.
            darkModeSwitch.setChecked(isDark);
        }
    }

    private void initViews() {
        appNameTitle = (TextView) findViewById(R.id.plug_title_app_name);
        appNameBottom = (TextView) findViewById(R.id.bottom_app_name);
        appIcon = (ImageView) findViewById(R.id.plug_app_icon);
        backLayout = (RelativeLayout) findViewById(R.id.plug_middle_back);
        launchLayout = (RelativeLayout) findViewById(R.id.rl_lanuch_app);
        darkModuleLayout = (LinearLayout) findViewById(R.id.ll_dark_module);
        darkModeSwitch = (Switch) findViewById(R.id.dark_change);
        darkModuleLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        launchLayout.setOnClickListener(this);
        // Every change to the switch is saved immediately, whether from touch or from setChecked
        // in code.
        darkModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveDarkMode();
            }
        });
    }

    /**
     * The dark flag is read here only for the log line. The launch goes through LoadingActivity,
     * and the package is then marked as launched.
     */
    private void launchApp() {
        if (appInfo != null) {
            SharedPreferences sharedPreferences = getSharedPreferences("global_config", Context.MODE_PRIVATE);
            boolean isDark = sharedPreferences.getBoolean(appInfo.getPackageName(), false);
            EsLog.e("darkmodule","lanuch app and isDark is == "+isDark);
            LoadingActivity.startApp(this, appInfo, 0, false, AssistantBundles.createOpenBundle(0));
            LibAppPluginOps.setPackageLaunch(0, appInfo.packageName, true);

        } else {
            Toast.makeText(this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plug_middle_back:
                finish();
                break;
            // The page closes after a launch attempt even when no app was loaded.
            case R.id.rl_lanuch_app:
                launchApp();
                finish();
                break;
            case R.id.ll_dark_module:
                // Toggling via setChecked already triggers the listener's save; the extra call
                // writes the same value again.
                darkModeSwitch.setChecked(!darkModeSwitch.isChecked());
                saveDarkMode();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plug_middle_page);
        StatusBarHelper.applyStatusBar(this, false, R.drawable.shape_gradient_title);
        pkgName = getIntent().getStringExtra(EXTRA_PKG_NAME);
        initViews();
        bindAppInfo();
    }



    public static void launchPage(Context context, String pkgName) {
        Intent intent = new Intent(context, PlugMiddlePage.class);
        intent.putExtra(EXTRA_PKG_NAME, pkgName);
        context.startActivity(intent);
    }

}
