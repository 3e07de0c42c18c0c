/*
 * Turns each public static report call into an Intent whose action names the report kind and whose
 * extras carry its values. The Intent is then handed, in the same process, to onStartCommand on a
 * lazily created instance. onStartCommand picks a branch by action. Events, page reports, start
 * and alive reports go to StatisticsManager. Feedback and 64-bit package lists run as nested
 * Runnable tasks on TaskExecutor. No Android service is started here, so the ACTION_ and V_
 * strings only have to agree between the static senders and onStartCommand.
 */
package com.bellevo.ui.statistics;

import android.content.Intent;
import android.os.Bundle;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.util.HttpClient;
import com.pelvorix.vbox.main.util.threadpool.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计服务
 *
 */
public class ReportService  {
    /**
     * Action strings choose the branch in onStartCommand; the _VALUE and _JSON variants select
     * which doReportEvent overload runs.
     */
    private static String ACTION_REPORT_EVENT = "REP_ACTION_REPORT_EVENT";
    private static String ACTION_REPORT_EVENT_VALUE = "REP_ACTION_REPORT_EVENT_VALUE";
    private static String ACTION_REPORT_EVENT_JSON = "REP_ACTION_REPORT_EVENT_JSON";
    private static String ACTION_REPORT_ACTIVE = "REP_ACTION_REPORT_ACTIVE";
    private static String ACTION_REPORT_INIT = "REP_ACTION_REPORT_INIT";
    private static String ACTION_FEED_BACK = "REP_ACTION_FEED_BACK";
    private static String ACTION_REPORT_ALIVE = "REP_ACTION_REPORT_ALIVE";
    private static String ACTION_REPORT_START = "REP_ACTION_REPORT_START";
    private static String ACTION_REPORT_THIRDAPP_CRASH = "REP_ACTION_REPORT_THIRDAPP_CRASH";
    private static String ACTION_REPORT_64BITPACKAGE = "REP_ACTION_REPORT_64BITPACKAGE";

    /**
     * Extras keys written by the static methods and read back in onStartCommand; V_KEY holds the
     * event name for the event reports and for the 64-bit package report.
     */
    private static String V_ACTIVECLASS = "V_ACTIVECLASS";
    private static String V_ACTIVENAME = "V_ACTIVENAME";
    private static String V_KEY = "V_KEY";
    private static String V_EVENTVALUE = "V_EVENTVALUE";
    private static String V_JSONDATA = "V_JSONDATA";
    private static String V_DEBUG = "V_DEBUG";
    private static String V_APPNAME = "V_APPNAME";
    private static String V_APPVERSION = "V_APPVERSION";
    private static String V_MESSAGE = "V_MESSAGE";
    private static String V_THROWABLE = "V_THROWABLE";
    private static String V_PKG = "V_PKG";
    private static String V_DATA = "V_DATA";


    private boolean mInitFinish = false;
    private boolean mInitDebug = false;
    /**
     * The one instance that receives every report, created on first use by getInstance.
     */
    private static ReportService ins;

    /**
     * 供 PackageEventTask 调用私有的 doReportEvent(String, String)
     */
    static void reportPackageEvent(ReportService service, String en, String value) {
        service.doReportEvent(en, value);
    }

    private void doReportActive(final String activeClass, final String activeName) {
        StatisticsManager.getInstance().reportActive(activeClass, activeName);
    }

    private void doReportEvent(String en, JSONObject jsonObject) {
        StatisticsManager.getInstance().reportEvent(en, jsonObject);
    }

    private void doReportEvent(String en, String value) {
        StatisticsManager.getInstance().reportEvent(en, value);
    }

    private void doReportEvent(String en) {
        StatisticsManager.getInstance().reportEvent(en);
    }

    private void doReportStart() {
        StatisticsManager.getInstance().reportStart();
    }

    private void doReportAlive() {
        StatisticsManager.getInstance().reportAlive();
    }

    /**
     * Creates the instance on the first call, checking the field again under the class lock before
     * constructing it.
     */
    private static ReportService getInstance() {
        if (ins == null) {
            synchronized (ReportService.class) {
                if (ins == null) {
                    ins = new ReportService();
                }
            }
        }
        return ins;
    }

    /**
     * 评价与反馈
     */
    public static void feedBack(String appName, String appVer, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(V_APPNAME, appName);
        bundle.putString(V_APPVERSION, appVer);
        bundle.putString(V_MESSAGE, message);
        startReportService(ACTION_FEED_BACK, bundle);
    }

    /**
     * 上报 微容器64位包信息
     *
     * @param key      Event Name
     * @param packages 包信息
     */
    public static void report64Package(String key, ArrayList<String> packages) {
        Bundle bundle = new Bundle();
        bundle.putString(V_KEY, key);
        bundle.putStringArrayList(V_DATA, packages);
        startReportService(ACTION_REPORT_64BITPACKAGE, bundle);
    }


    /**
     * 上报第三方崩溃
     */
    public static void reportThirdPartCrash(Throwable ex, String packageName) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(V_THROWABLE, ex);
        bundle.putString(V_PKG, packageName);
        startReportService(ACTION_REPORT_THIRDAPP_CRASH, bundle);
    }

    /**
     * 上报开始
     */
    public static void reportStart() {
        Bundle bundle = new Bundle();
        // An empty bundle still gives the intent a non-null extras bundle, which onStartCommand
        // reads without a null check.
        startReportService(ACTION_REPORT_START, bundle);
    }

    /**
     * 上报活动
     */
    public static void reportActive(String activeClass, String activeName) {
        Bundle bundle = new Bundle();
        bundle.putString(V_ACTIVECLASS, activeClass);
        bundle.putString(V_ACTIVENAME, activeName);
        startReportService(ACTION_REPORT_ACTIVE, bundle);
    }

    /**
     * 上报活跃
     */
    public static void reportAlive() {
        Bundle bundle = new Bundle();
        startReportService(ACTION_REPORT_ALIVE, bundle);
    }

    /**
     * 报事件
     */
    public static void reportEvent(String key, JSONObject value) {
        Bundle bundle = new Bundle();
        bundle.putString(V_KEY, key);
        // A null value becomes an empty object, so the JSON branch receives the text "{}" and
        // parses it.
        if (value == null) {
            value = new JSONObject();
        }
        // The JSONObject travels as its text and is parsed back into a new object in
        // onStartCommand.
        bundle.putString(V_JSONDATA, value.toString());
        startReportService(ACTION_REPORT_EVENT_JSON, bundle);
    }

    /**
     * 上报事件
     */
    public static void reportEvent(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(V_KEY, key);
        bundle.putString(V_EVENTVALUE, value);
        startReportService(ACTION_REPORT_EVENT_VALUE, bundle);
    }

    /**
     * 上报事件
     */
    public static void reportEvent(String key) {
        Bundle bundle = new Bundle();
        bundle.putString(V_KEY, key);
        startReportService(ACTION_REPORT_EVENT, bundle);
    }


    /**
     * 上报入口：在本进程内交给 onStartCommand
     */
    private static void startReportService(String action, Bundle bundle) {
        // onStartCommand runs on the caller's thread; the reporting itself moves to TaskExecutor,
        // either in the tasks below or inside StatisticsManager. Flags and startId are passed as 0
        // because onStartCommand does not read them.
        Intent intent = new Intent(action);
        intent.putExtras(bundle);
        getInstance().onStartCommand(intent, 0, 0);
    }

    /**
     * Hands each report to StatisticsManager by its action. A third-party crash has no report
     * there; ESApplication reports its package as an event.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        // Read for every action; it is null for actions that never set it, such as start, alive
        // and active, and those branches do not use it.
        String key = extras.getString(V_KEY);
        if (ACTION_REPORT_EVENT.equals(action)) {
            doReportEvent(key);
        } else if (ACTION_REPORT_EVENT_VALUE.equals(action)) {
            doReportEvent(key, extras.getString(V_EVENTVALUE));
        } else if (ACTION_REPORT_EVENT_JSON.equals(action)) {
            try {
                // Malformed JSON text raises JSONException, which is printed, and that event is
                // dropped.
                doReportEvent(key, new JSONObject(extras.getString(V_JSONDATA)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (ACTION_REPORT_ACTIVE.equals(action)) {
            doReportActive(extras.getString(V_ACTIVECLASS), extras.getString(V_ACTIVENAME));
        } else if (ACTION_REPORT_START.equals(action)) {
            doReportStart();
        } else if (ACTION_REPORT_ALIVE.equals(action)) {
            doReportAlive();
        } else if (ACTION_FEED_BACK.equals(action)) {
            TaskExecutor.execute(new FeedbackTask(this, extras.getString(V_APPNAME), extras.getString(V_APPVERSION), extras.getString(V_MESSAGE)));
        } else if (ACTION_REPORT_64BITPACKAGE.equals(action)) {
            TaskExecutor.execute(new PackageEventTask(this, extras.getStringArrayList(V_DATA), key));
        }
        // Always returns 0, whatever the action.
        return 0;
    }

    /**
     * Background task that sends one feedback message. It joins app name, version and message with
     * single spaces, for example "Demo 1.2 Crashes on start", and POSTs the result as the
     * "content" parameter of the "feedback" request.
     */
    static class FeedbackTask implements Runnable {
        final ReportService service;
        final String appName;
        final String appVer;
        final String message;

        FeedbackTask(final ReportService service, final String appName, final String appVer, final String message) {
            this.service = service;
            this.appName = appName;
            this.appVer = appVer;
            this.message = message;
        }

        public void run() {
            try {
                final StringBuilder sb = new StringBuilder();
                sb.append(this.appName);
                sb.append(" ");
                sb.append(this.appVer);
                sb.append(" ");
                sb.append(this.message);
                // The feedback goes to the app's server, the one the server_host setting names.
                HashMap<String, String> params = new HashMap<>();
                params.put("content", sb.toString());
                // Success needs no handling. A failure is only logged, and the message is not sent
                // again.
                HttpClient.getInstance(null).request("feedback", HttpClient.POST, params, new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                    }

                    @Override
                    public void onError(String message) {
                        EsLog.e("ReportService", "feedback not sent: " + message);
                    }
                });
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Passes the stored throwable to the given handler. The thread argument is whichever thread
     * runs this task, not the thread that threw.
     */
    static class UncaughtExceptionTask implements Runnable {
        final ReportService service;
        final Thread.UncaughtExceptionHandler handler;
        final Throwable throwable;

        UncaughtExceptionTask(final ReportService service, final Thread.UncaughtExceptionHandler handler, final Throwable throwable) {
            this.service = service;
            this.handler = handler;
            this.throwable = throwable;
        }

        public void run() {
            this.handler.uncaughtException(Thread.currentThread(), this.throwable);
        }
    }

    /**
     * Reports each package name as its own event under one key, through reportPackageEvent to the
     * private doReportEvent(String, String). With key "k" and packages [a, b], it reports (k, a)
     * and then (k, b).
     */
    static class PackageEventTask implements Runnable {
        final ReportService service;
        /**
         * Raw list; each element is cast to String when reported, matching the ArrayList<String>
         * stored under V_DATA.
         */
        final ArrayList pkgs;
        final String key;

        PackageEventTask(final ReportService service, final ArrayList pkgs, final String key) {
            this.service = service;
            this.pkgs = pkgs;
            this.key = key;
        }

        public void run() {
            for (int i = 0; i < this.pkgs.size(); ++i) {
                ReportService.reportPackageEvent(this.service, this.key, (String) this.pkgs.get(i));
            }
        }
    }
}
