/*
 * Static wrapper over one private SharedPreferences file that stores the used-time total, the last
 * elapsedRealtime reading, the restored old used time, and a start time and mode for each caller
 * key. init must run before any other method, since prefs is null until then. Writes use apply, so
 * they are queued instead of written synchronously.
 */
package com.pelvorix.vbox.main.runtime;

import android.content.Context;
import android.content.SharedPreferences;

public class TimeStrategyPrefs {
    private static final String PREFS_NAME = "time_strategy";

    private static final String KEY_APP_USED_TIME      = "art_app_used_time";
    private static final String KEY_OLD_APP_USED_TIME  = "art_old_app_used_time";
    private static final String KEY_LAST_SYS_ELAP_TIME = "art_last_sys_elap_time";

    public static final String MODE_START  = "art_start";//累计模式:看谁的使用时间距离用户第一次使用多久
    public static final String MODE_APPEND = "art_append";//追加模式，在原来的基础上增加使用时间判断
    /**
     * Default for an unset old used time or key time, so that an unset value can be told apart
     * from a stored 0.
     */
    public static final long   INVALID_TIME = -11;
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setLastSysElapTime(long lastTime) {
        prefs.edit().putLong(KEY_LAST_SYS_ELAP_TIME, lastTime).apply();
    }

    public static long getOldAppUsedTime() {
        return prefs.getLong(KEY_OLD_APP_USED_TIME, INVALID_TIME);
    }

    public static void setAppUsedTime(long time) {
        prefs.edit().putLong(KEY_APP_USED_TIME, time).apply();
    }

    public static long getLastSysElapTime() {
        return prefs.getLong(KEY_LAST_SYS_ELAP_TIME, 0);
    }

    public static void setOldAppUsedTime(long time) {
        prefs.edit().putLong(KEY_OLD_APP_USED_TIME, time).apply();
    }

    public static long getAppUsedTime() {
        return prefs.getLong(KEY_APP_USED_TIME, 0);
    }

    public static long getTimeByKey(String key) {
        return prefs.getLong(key, INVALID_TIME);
    }

    public static void setTimeByKey(String key, long time) {
        prefs.edit().putLong(key, time).apply();
    }

    /**
     * The mode lives under "pos_" plus the key, so it does not share an entry with the key's time,
     * which is stored under the bare key.
     */
    public static void setPosition(String key, String position) {
        prefs.edit().putString("pos_" + key, position).apply();
    }

    public static String getPosition(String key) {
        return prefs.getString("pos_" + key, "");
    }
}
