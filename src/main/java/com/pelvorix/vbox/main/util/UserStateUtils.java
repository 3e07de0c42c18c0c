/*
 * Classifies the user by how recently the app was first used. It checks the time elapsed since the
 * stored first login, whether that login fell on today's calendar date, and whether the package
 * has been updated since installation.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvorix.vbox.helper.utils.EsLog;

import java.util.Calendar;

public class UserStateUtils {

    /**
     * True only when a first login time above 0 is stored and less than interval ms have passed.
     * Example: a login 2 hours ago with a one-day interval gives true, and no record gives false.
     */
    public static boolean isWithinMillis(long interval) {

        long firstLoginTime = PrefsManager.getInstance().getFirstLoginTime();
        if (firstLoginTime > 0
                && System.currentTimeMillis() - firstLoginTime < interval) {
            return true;
        }

        return false;
    }

    public static boolean isReturningUser(Context context) {
        return !isNewUser(context);
    }
    /**
     * A stored -1 means there is no first login yet and counts as today. Otherwise year, month and
     * day are compared in the default time zone, so a login at 23:50 checked at 00:10 the next day
     * gives false.
     */
    public static boolean isLaunchedToday() {
        long firstLoginTime = PrefsManager.getInstance().getFirstLoginTime();
        if(firstLoginTime == -1){
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(firstLoginTime);
        int oldYear = calendar.get(Calendar.YEAR);
        int oldMonth = calendar.get(Calendar.MONTH) + 1;
        int oldDay = calendar.get(Calendar.DAY_OF_MONTH);
        if(year != oldYear || month != oldMonth || day != oldDay){
            return false;
        }
        return true;
    }

    /**
     * If the package lookup fails, the user is treated as new; otherwise equal install and update
     * times mean new.
     */
    public static boolean isNewUser(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
        EsLog.d("isNewUserBySytem","pi.firstInstallTime == "+pi.firstInstallTime);
        EsLog.d("isNewUserBySytem","pi.lastUpdateTime == "+pi.lastUpdateTime);
        if (pi.firstInstallTime != pi.lastUpdateTime) {
            // 存在程序第一次安装时间和最近一次更新时间不一致的情况，说明
            // 该用户之前已经安装过当前应用
            return false;
        } else {
            return true;
        }
    }
}
