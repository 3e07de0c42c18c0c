/*
 * Tracks how long the app has been in use as real elapsed time that carries over process restarts,
 * and fires callbacks once that used time reaches a target. Every query goes through
 * updateUsedTime, which adds the elapsedRealtime gap since its previous call to a total kept in
 * TimeStrategyPrefs, so calls must come after start, which initializes those prefs. Named keys
 * record a starting point in used time so getElapsedTime can report the time since it, and an
 * hourly main-thread tick keeps the stored total current.
 */
package com.pelvorix.vbox.main.runtime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AppRunTimeManager {
    private static final String TAG = "AppRunTimeManager";

    /**
     * Trigger times are in the same milliseconds of used time that updateUsedTime returns, not
     * wall-clock time.
     */
    public interface TimedCallback {
        /**
         * 当前对象注册时期望被触发的时间点
         */
        long getTriggerTime();

        /**
         * 预期时间点时的触发方法
         */
        void onTrigger();
    }

    private static final long CHECK_INTERVAL_MS = 60 * 60 * 1000;

    /**
     * Holds callbacks still waiting; a delayed runnable fires its callback only if it is still
     * here, so removeListener before the delay ends cancels it.
     */
    private final        List<TimedCallback> listeners      = new LinkedList<>();
    private              Context             context;
    private final        List<String>        registeredKeys = new ArrayList<>();
    private              Handler             handler        = new Handler(Looper.getMainLooper());
    private              boolean             started        = false;
    private              boolean             debug;
    private static       AppRunTimeManager   instance;

    private AppRunTimeManager() {

    }

    public static AppRunTimeManager getInstance() {
        if (instance == null) {
            synchronized (AppRunTimeManager.class) {
                if (instance == null) {
                    instance = new AppRunTimeManager();
                }
            }
        }
        return instance;
    }

    private void onTick() {
        if (debug) {
            String msgSize = "AppRunTimeCallback mListeners size()" + listeners.size();
        }
        final long curTime = updateUsedTime();//当前使用时间

        if (debug) {
            String msg = "current time=" + curTime;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTick();
            }
        }, CHECK_INTERVAL_MS);
    }

    /**
     * Null and already-added callbacks are ignored. A trigger time of zero or less, or one already
     * passed, fires onTrigger at once on the calling thread without storing the callback;
     * otherwise the callback is kept and posted to the main handler.
     */
    public void addListener(final TimedCallback callback) {
        synchronized (listeners) {
            if (callback != null && !listeners.contains(callback)) {
                final long triggerTime = callback.getTriggerTime();
                if (0 >= triggerTime) { //时间不大于0时马上触发
                    callback.onTrigger();
                    return;
                }
                final long curTime = updateUsedTime();
                if (curTime > triggerTime) {//当前时间大于触发时间
                    callback.onTrigger();
                } else {
                    // For example, used time 40000 and trigger time 100000 give a delay of 60000
                    // ms.
                    final long delay = triggerTime - curTime;
                    synchronized (listeners) {
                        listeners.add(callback);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listeners.contains(callback)) {
                                callback.onTrigger();
                                removeListener(callback);
                            }
                        }
                    }, delay);
                }
            }
        }
    }

    public void removeListener(TimedCallback callback) {
        synchronized (listeners) {
            if (listeners.contains(callback)) {
                listeners.remove(callback);
            }
        }
    }

    /**
     * Acts only when the key's stored time is exactly 0, which registerTime writes for a new key
     * with no positive initial time; it then records the current used time as the start and marks
     * the key MODE_START. A key never registered reads as INVALID_TIME and is left alone.
     */
    public void initKey(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("the key has error!");
        }
        if (0 == TimeStrategyPrefs.getTimeByKey(key)) {
            TimeStrategyPrefs.setTimeByKey(key, updateUsedTime());
            TimeStrategyPrefs.setPosition(key, TimeStrategyPrefs.MODE_START);
        }
    }

    private synchronized long updateUsedTime() {
        final long TIME = SystemClock.elapsedRealtime();//当前系统启动时间(包括休眠)
        final long LAST_TIME = TimeStrategyPrefs.getLastSysElapTime();
        TimeStrategyPrefs.setLastSysElapTime(TIME);
        // The first call ever adds nothing. Normally the gap is added: last 5000 and now 8000 add
        // 3000. If now is smaller, elapsedRealtime has restarted with a reboot, so only the time
        // since boot is added: last 90000 and now 2000 add 2000. Time while the process was not
        // running still counts as long as no reboot happened.
        final long SYS_TIME = 0 == LAST_TIME ? 0 : (TIME >= LAST_TIME ? TIME - LAST_TIME : TIME);
        long appTime = TimeStrategyPrefs.getAppUsedTime() + SYS_TIME;//当前使用时间
        TimeStrategyPrefs.setAppUsedTime(appTime);
        return appTime;
    }

    /**
     * 传入true时开启调试模式
     */
    public void start(Context context, boolean debug) {
        if (!started) {
            started = true;
            this.debug = debug;
            this.context = context.getApplicationContext();
            TimeStrategyPrefs.init(this.context);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onTick();
                }
            });
        }
    }

    /**
     * Has an effect only while the old used time is unset. A negative value is recorded as 0 and
     * adds nothing; otherwise the value is remembered as the old used time and added to the
     * running total, which MODE_APPEND keys later subtract back out.
     */
    public void restoreUsedTime(long usedTime) {
        if (TimeStrategyPrefs.INVALID_TIME == TimeStrategyPrefs.getOldAppUsedTime()) {
            if (usedTime < 0) {
                TimeStrategyPrefs.setOldAppUsedTime(0);
            } else {
                TimeStrategyPrefs.setOldAppUsedTime(usedTime);
                TimeStrategyPrefs.setAppUsedTime(TimeStrategyPrefs.getAppUsedTime() + usedTime);
            }
        }
    }

    /**
     * Each key may be registered once per process, and a repeat throws. A key with no stored time
     * gets 0, ready for initKey, or a positive initTime in MODE_APPEND; a key already stored is
     * kept as it is.
     */
    public void registerTime(String key, long initTime) {
        synchronized (registeredKeys) {
            if (TextUtils.isEmpty(key)) {
                throw new IllegalArgumentException("the key has error!");
            }
            if (registeredKeys.contains(key)) {
                throw new IllegalArgumentException("the key has exist!");
            }
            registeredKeys.add(key);
            if (TimeStrategyPrefs.INVALID_TIME == TimeStrategyPrefs.getTimeByKey(key)) {
                if (initTime <= 0) {
                    TimeStrategyPrefs.setTimeByKey(key, 0);
                } else {
                    TimeStrategyPrefs.setTimeByKey(key, initTime);
                    TimeStrategyPrefs.setPosition(key, TimeStrategyPrefs.MODE_APPEND);
                }
            }
        }
    }

    public long getElapsedTime(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("the key has error!");
        }
        final String position = TimeStrategyPrefs.getPosition(key);
        final long cAppTime = updateUsedTime();//当前使用时间
        if (TimeStrategyPrefs.MODE_APPEND.equals(position)) {
            // Example: key time 500, old used time 1000 and current used time 1800 give 1800 -
            // 1000 + 500 = 1300.
            return cAppTime - TimeStrategyPrefs.getOldAppUsedTime() + TimeStrategyPrefs.getTimeByKey(key);
        } else if (position.equals(TimeStrategyPrefs.MODE_START)) {
            return cAppTime - TimeStrategyPrefs.getTimeByKey(key);
        }
        // Reached for a key with no stored mode, since getPosition then returns an empty string.
        return 0;
    }

    public long getTotalUsedTime() {
        return updateUsedTime();//当前使用时间
    }
}
