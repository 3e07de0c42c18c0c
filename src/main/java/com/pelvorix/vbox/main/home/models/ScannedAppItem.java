/*
 * Builds a home-list entry from EsInstalledApkInfo. Package name and launch state come from the
 * info, label and icon come from PackageManager for the first installed user, and the sort index
 * comes from saved preferences. APK path and install flags are read from the info on each call.
 */
package com.pelvorix.vbox.main.home.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

public class ScannedAppItem implements AppInfo {
	public EsInstalledApkInfo installedInfo;
	public String name;
	public Drawable icon;
	public boolean isNew;
	public boolean updatable;
	public String packageName;
	public boolean selected;
	public int sortIndex;

	public ScannedAppItem(Context context, EsInstalledApkInfo info) {
		this.installedInfo = info;
		packageName = info.packageName;
		// isNew is checked for user 0, while label and icon come from the first installed user.
		isNew = !info.isLaunched(0);
		// With no installed users, name and icon stay null.
		if (info.getInstalledUsers().length != 0) {
			loadAppInfo(context, info.getApplicationInfo(info.getInstalledUsers()[0]));
		}
		// Indexes are saved as strings keyed by package name. A missing key gives "" and leaves
		// sortIndex at 0, and "7" gives 7. A non-numeric value makes parseInt throw
		// NumberFormatException out of the constructor.
		String index = context.getSharedPreferences("HOME_APP_INDEX",Context.MODE_PRIVATE).getString(info.packageName,"");
		if (!TextUtils.isEmpty(index)) {
			this.sortIndex = Integer.parseInt(index);
		}
	}

	private void loadAppInfo(Context context, ApplicationInfo applicationInfo) {
		if (applicationInfo == null) {
			return;
		}
		PackageManager manager = context.getPackageManager();
		// Any Throwable is caught and printed. If loadIcon fails, a name already set is kept and
		// the icon stays null.
		try {
			CharSequence appName = applicationInfo.loadLabel(manager);
			if (appName != null) {
				this.name = appName.toString();
			}
			this.icon = applicationInfo.loadIcon(manager);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getSortIndex() {
		return sortIndex;
	}

	@Override
	public String getApkPath() {
		return installedInfo.apkPath;
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public int getInstallFlags() {
		return installedInfo.installFlags;
	}

	@Override
	public boolean isNew() {
		return isNew;
	}

	@Override
	public boolean isUpdatable() {
		return updatable;
	}

	@Override
	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	@Override
	public boolean canUninstall() {
		return true;
	}

	@Override
	public boolean canShortcut() {
		return true;
	}

	@Override
	public boolean canMove() {
		return true;
	}

	@Override
	public boolean isPreInstalled() {
		return true;
	}
}
