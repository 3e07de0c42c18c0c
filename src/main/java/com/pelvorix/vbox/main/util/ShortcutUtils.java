/*
 * Builds a home-screen shortcut that opens LoadingActivity with the user id, dark type, shortcut
 * name and package name as intent extras, for a package that LibAppPluginOps reports as installed.
 * createShortcut takes the label and icon from that package's ApplicationInfo for the given user
 * unless the caller supplies them, and then lets an optional listener replace either one. On API
 * 26 and above it goes through ShortcutManager; below that it sends the launcher install
 * broadcast. One shared instance is handed out by getInstance.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.BitmapUtils;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.home.LoadingActivity;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;

import java.util.Arrays;
import java.util.List;

public class ShortcutUtils {

    public static ShortcutUtils instance;
    private String tag = "ShortCutUtils";
    /**
     * Extra keys put on the launch intent; any code that reads the intent back must use the same
     * strings.
     */
    private static final String USER_KEY = "KEY_USER";
    private static final String DARK_TYPE_KEY = "DARK_TYPE";
    private static final String APP_NAME_KEY = "KEY_APP_NAME";
    private static final String MODEL_ARGUMENT_KEY = "MODEL_ARGUMENT";
    private static final String INTENT_KEY = "KEY_INTENT";

    public static ShortcutUtils getInstance() {
        if (instance == null) {
            instance = new ShortcutUtils();
        }
        return instance;
    }


    /**
     * @return false: 应用未安装或无法加载名字/图标; 否则 true
     * @see ShortcutManager#requestPinShortcut(ShortcutInfo, android.content.IntentSender)
     */
    public boolean createShortcut(int userId, int darkType, String packageName, String shortName, Drawable appIcon, LibAppPluginOps.OnCreateShortcutListener onCreateShortcutListener) {
        // With no install record for the package the method returns false before anything is
        // built.
        EsInstalledApkInfo installedApkInfo = LibAppPluginOps.getInstalledAppInfo(packageName, 0);
        if (installedApkInfo == null) {
            return false;
        }
        // The ApplicationInfo is looked up per user id, so the label and icon come from that
        // user's copy of the package.
        ApplicationInfo applicationInfo = installedApkInfo.getApplicationInfo(userId);
        PackageManager packageManager = ESApplication.getInstance().getPackageManager();
        Bitmap iconBitmap;
        // Any Throwable from loading the label or icon, or from converting the icon to a Bitmap,
        // is caught and reported as false instead of being thrown.
        try {
            //名字
            CharSequence label;
            // The suffix is added only to a derived name. For example, a label of "Maps" with
            // darkType 1 gives "Maps Dark Mode", and darkType 2 gives "Maps Gold Mode". Any other
            // darkType adds nothing, and a name the caller passes in is never changed.
            if (TextUtils.isEmpty(shortName)) {
                label = applicationInfo.loadLabel(packageManager);
                String suffix = "";
                if (darkType == 1) {
                    suffix = " Dark Mode";
                } else if (darkType == 2) {
                    suffix = " Gold Mode";
                }
                shortName = label.toString() + suffix;
            }
            // 图标
            if (appIcon == null) {
                iconBitmap = BitmapUtils.drawableToBitmap(applicationInfo.loadIcon(packageManager));
            } else {
                iconBitmap = BitmapUtils.drawableToBitmap(appIcon);
            }
        } catch (Throwable throwable) {
            return false;
        }
        // The listener may override the name and the icon. A null return from either hook keeps
        // the value already computed.
        if (onCreateShortcutListener != null) {
            String name = onCreateShortcutListener.getName(shortName);
            if (name != null) {
                shortName = name;
            }
            Bitmap bitmap = onCreateShortcutListener.getIcon(iconBitmap);
            if (bitmap != null) {
                iconBitmap = bitmap;
            }
        }

        // 判断版本是否高于7.1 (API 25)
        if (Build.VERSION.SDK_INT > 25) {
            // 8.0及以上 通过ShortcutManager创建快捷方式
            ShortcutManager shortcutManager = (ShortcutManager) ESApplication.getInstance().getSystemService(Context.SHORTCUT_SERVICE);
            // If the launcher cannot pin shortcuts, nothing is created here, yet the method still
            // returns true.
            if (shortcutManager.isRequestPinShortcutSupported()) {
                List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
                // The id joins the package and the dark type, so "com.x_0" and "com.x_1" are
                // separate shortcuts. Calling again with the same pair reuses the same id.
                String id = packageName + "_" + darkType;
                boolean flag = false;
                //是否已固定相同id的快捷方式
                for (int i = 0; i < pinnedShortcuts.size(); i++) {
                    List<ShortcutInfo> infoList = pinnedShortcuts;
                    for (ShortcutInfo shortcutInfo : infoList) {
                        if (TextUtils.equals(id, shortcutInfo.getId())) {
                            flag = true;
                            break;
                        }
                    }
                }
                //创建intent
                Intent intent = new Intent(ESApplication.getInstance(), LoadingActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(USER_KEY, userId);
                intent.putExtra(DARK_TYPE_KEY, darkType);
                intent.putExtra(APP_NAME_KEY, shortName);
                intent.putExtra(MODEL_ARGUMENT_KEY, packageName);
                intent.putExtra(AppConstants.SHORTCUT_ACTIVITY_LAUNCH, AppConstants.COLOR_MODULE_TAG);
                ShortcutInfo shortcutInfo = new ShortcutInfo
                        .Builder(ESApplication.getInstance(), id)
                        .setIcon(Icon.createWithBitmap(iconBitmap))
                        .setShortLabel(shortName)
                        .setIntent(intent)
                        .build();
                // An existing pin is re-enabled and updated in place with the new label, icon and
                // intent, instead of asking the launcher to pin a second copy.
                if (flag) {
                    shortcutManager.enableShortcuts(Arrays.asList(id));
                    shortcutManager.updateShortcuts(Arrays.asList(shortcutInfo));
                } else {
                    //创建快捷方式
                    shortcutManager.requestPinShortcut(shortcutInfo, null);
                }
            }
            return true;
        }
        // 7.1及以下 通过广播创建快捷方式
        Intent createIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // "duplicate" false asks the launcher not to add another shortcut that has the same name.
        createIntent.putExtra("duplicate", false);
        createIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortName);
        createIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
        //创建intent
        Intent intent = new Intent();
        intent.setClass(ESApplication.getInstance(), LoadingActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(AppConstants.SHORTCUT_ACTIVITY_LAUNCH, AppConstants.COLOR_MODULE_TAG);
        intent.putExtra(USER_KEY, userId);
        // Unlike the ShortcutManager path, a darkType of -1 is left off the intent here.
        if (darkType != -1) {
            intent.putExtra(DARK_TYPE_KEY, darkType);
        }
        intent.putExtra(APP_NAME_KEY, shortName);
        intent.putExtra(MODEL_ARGUMENT_KEY, packageName);
        createIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        // The broadcast is fire-and-forget, so true is returned whether or not a launcher handles
        // it.
        ESApplication.getInstance().sendBroadcast(createIntent);
        return true;
    }


}
