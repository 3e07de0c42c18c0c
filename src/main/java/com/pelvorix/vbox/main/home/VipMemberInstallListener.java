/*
 * Handles the result of a plugin APK install request for a VipMemberActivity. On success it closes
 * the install dialog on the main thread and, if the package matches the saved shortcut guide
 * package, sets the flag that shows the shortcut guide. A clone-limit failure shows a toast and
 * ends the handling. Otherwise, when the package has cached app info, the activity's list item is
 * refreshed and the package is removed from two preference lists, and on success the loading page
 * opens with the module.
 */
package com.pelvorix.vbox.main.home;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.ExecutorHelper;
import com.pelvorix.vbox.main.home.apps.AppInfoCache;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.VipModule;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.bellevo.ui.inf.LibAppPluginOps;

class VipMemberInstallListener implements LibAppPluginOps.ApkRequestListener {
    final VipMemberActivity activity;
    final VipModule module;

    VipMemberInstallListener(VipMemberActivity activity, VipModule module) {
        this.activity = activity;
        this.module = module;
    }

    @Override
    public void onRequestInstall(String path, String pkg, boolean succ, boolean check, String msg) {
        if (succ) {

            ExecutorHelper.getInstance().postMain(() -> activity.dismissInstallDialog());

            // The empty default means no guide package is saved, and the isEmpty check then skips
            // the comparison.
            String shortcutPkg = activity.getSharedPreferences("showguide_result", Context.MODE_PRIVATE)
                    .getString("shortcut_name", "");
            if (!TextUtils.isEmpty(shortcutPkg) && shortcutPkg.equals(pkg)) {
                PrefsManager.getInstance().putBoolean("show_create_shortcut_guide", true);
            }
        }

        // The clone limit was reached
        if (!check && msg != null) {
            // Only a message containing "receiver sum" stops processing; other failure messages
            // fall through to the item update below.
            if (msg.contains("receiver sum")){
                ExecutorHelper.getInstance().postMain(() -> Toast.makeText(activity, R.string.clone_app_beyond_limit, Toast.LENGTH_LONG).show());
                return;
            }

        }

        AppInfo appInfo = AppInfoCache.getInstance().getAppInfo(pkg);
        // The play games package never gets its item refreshed or its preference entries removed.
        if (appInfo != null && !pkg.equals("com.google.android.play.games")){
            ExecutorHelper.getInstance().postMain(() -> activity.updateItem(appInfo));

            // commit writes synchronously on the calling thread, while the item update above is
            // posted to the main thread.
            activity.getSharedPreferences("home_recommend_pkg", Context.MODE_PRIVATE).edit().remove(appInfo.getPackageName()).commit();
            activity.getSharedPreferences("home_64install_pkg", Context.MODE_PRIVATE).edit().remove(appInfo.getPackageName()).commit();
        }
        if(succ && appInfo != null){
            activity.openLoadingPage(true, module);

        }
    }

    @Override
    public void onRequestUninstall(String pkg) {
        EsLog.d(activity.logTag, "onRequestUninstall: " + pkg);
    }
}
