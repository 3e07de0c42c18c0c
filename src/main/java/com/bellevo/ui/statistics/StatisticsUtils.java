/*
 * Stores a timestamp per event key in the private "Event_DB" preferences. It decides whether a
 * given interval has passed since the key was last stamped. StatisticsManager.onDailyEvent uses it
 * so an event is stamped at most once per 24 hours.
 */
package com.bellevo.ui.statistics;

import android.content.Context;
import android.content.SharedPreferences;

public class StatisticsUtils {
    public static final String EVENT_DB = "Event_DB";
    /**
     * Equals 86,400,000 ms, one day, as a long.
     */
    public static final long DAILY_DURATION = 24 * 60 * 60 * 1000L;

    public static long getEventLastTime(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(EVENT_DB, Context.MODE_PRIVATE);
        long time = 0;
        try {
           // getLong throws when the key holds a string, so the fallback parses the stored string.
           // If both fail, 0 is returned, which isEventTimeout treats as never recorded.
           time = sharedPreferences.getLong(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                String timeStr = sharedPreferences.getString(key, String.valueOf(0));
                time = Long.parseLong(timeStr);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return time;
    }

    public static boolean isEventTimeOutDaily(Context context, String key) {
        return isEventTimeout(context, key, DAILY_DURATION);
    }

    public static boolean isEventTimeout(Context context, String key, long duration) {
        long last = getEventLastTime(context, key);
        long now = System.currentTimeMillis();
        // A stored time of 0 always counts as timed out. With duration 86,400,000, a stamp
        // 90,000,000 ms ago gives true, and one 3,600,000 ms ago gives false.
        return (now - last) > duration || last == 0;
    }

    public static void setEventLastTime(Context context, String key, long time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(EVENT_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, time);
        // commit writes synchronously, so the new stamp is stored before the caller continues.
        editor.commit();
    }

    public static void setEventLastTime(Context context, String key) {
        setEventLastTime(context, key, System.currentTimeMillis());
    }
}
