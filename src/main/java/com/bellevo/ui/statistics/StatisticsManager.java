/*
 * Receives statistics calls and runs each report on TaskExecutor, so callers do not wait on the
 * work. It is a lazily created singleton. initStatistic should run first, because it stores the
 * Context and debug flag that the background tasks read. onDailyEvent and the token lookup in
 * reportEvent both need that Context. Only reportActive(String, String) and the reportEvent
 * overloads reach reportToMtj, which logs just the event name with the Firebase tracker.
 */
package com.bellevo.ui.statistics;

import android.content.Context;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.analytics.FirebaseTracker;

import com.pelvorix.vbox.main.util.threadpool.TaskExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class StatisticsManager {
    private static final String TAG = "Statistic";
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile StatisticsManager staticInstance;
    /**
     * Static state set by initStatistic and read by the background tasks; until it runs, mContext
     * is null and mDebug is false.
     */
    private static boolean mDebug;
    private static Context mContext;

    public static StatisticsManager getInstance() {
        if (staticInstance == null) {
            synchronized (StatisticsManager.class) {
                if (staticInstance == null) {
                    staticInstance = new StatisticsManager();
                }
            }
        }
        return staticInstance;
    }

    /**
     * Returns the trimmed first line of the lc.txt asset. It returns null when the asset cannot be
     * opened or read, when it is empty, or when that line is blank, since any exception on the way
     * ends in the catch.
     */
    private String getLcFromAssets(Context context) {
        BufferedReader bufReader = null;
        try {
            bufReader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open("lc.txt")));
            String line = bufReader.readLine();
            if (line != null) {
                line = line.trim();
            }
            if (line.length() != 0) {
                if (bufReader != null) {
                    try {
                        bufReader.close();
                    } catch (IOException e) {
                        if (mDebug) {
                        }
                    }
                }
                return line;
            }
        } catch (Exception e) {
            if (mDebug) {
            }
            return null;
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    if (mDebug) {
                    }
                }
            }
        }
        return null;
    }

    private StatisticsManager() {

    }

    public void initStatistic(Context context, boolean debug) {
        mContext = context;
        mDebug = debug;
    }

    /**
     * 每天最多记录一次该 event 的时间
     *
     * @param eventName
     */
    public void onDailyEvent(final String eventName) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (StatisticsUtils.isEventTimeOutDaily(mContext, eventName)) {
                    JSONObject value = null;
                    try {
                        value = new JSONObject();
                        value.put("eventValue", "daily");
                        StatisticsUtils.setEventLastTime(mContext, eventName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 活动开始
     */
    public void reportStart() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void reportAlive() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * 页面开始
     */
    public void reportActive(final String activeClass) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Logs activeClass as the event name on the executor, after putting name under "eventValue" in
     * the value it builds.
     */
    public void reportActive(final String activeClass, final String name) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject value = null;
                try {
                    value = new JSONObject();
                    value.put("eventValue", name);
                    reportToMtj(activeClass, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 事件开始
     */
    public void reportEvent(final String eventName, final JSONObject map) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    reportToMtj(eventName, map);
                    if (mDebug) {
                        EsLog.d(TAG, "report %s with content : %s", eventName, map.toString());
                    }
                    map.put("key", eventName);
                    // getToken needs the Context stored by initStatistic; with a null context the
                    // call throws and the catch below prints it.
                    map.put("token", SignatureChecker.getToken(mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void reportEvent(final String eventName, final String eventValue) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject value = null;
                try {
                    value = new JSONObject();
                    value.put("eventValue", eventValue);
                    reportToMtj(eventName, value);
                    if (mDebug) {
                        EsLog.d(TAG, "report %s with content : %s", eventName, value.toString());
                    }
                    value.put("key", eventName);
                    value.put("token", SignatureChecker.getToken(mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A plain event is reported with the value "1".
     */
    public void reportEvent(final String eventName) {
        reportEvent(eventName, "1");
    }

    /**
     * 上报数据
     */
    public void reportData(final String eventName, final JSONObject value, boolean isCount) {
        // Schedules a task only when isCount is true; with false, nothing is scheduled.
        if (isCount) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Only the event name reaches the Firebase tracker; the JSON argument is not read here.
     */
    private void reportToMtj(String eventName, JSONObject map) {
        FirebaseTracker.getInstance().logEvent(eventName);
    }
}
