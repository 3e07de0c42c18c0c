/*
 * The application class, created in each of the app's processes, sets up only what the current
 * process needs. attachBaseContext stores the singleton and start time, picks an A/B group in
 * virtual processes, arms a five-second init-timeout check and starts LibAppPluginOps with a
 * ServerStartupListener. onCreate then gives WebView a per-process data directory, sets up the
 * token, tracker and statistics, registers main-process receivers and managers, and passes
 * LibAppPluginOps callbacks that run by process role. Report events travel as broadcasts:
 * reportInitTime and onServerProcess send them, and the receiver set up by registerReportReceiver
 * turns them into ReportService calls. The "initStartFinish" preference links
 * scheduleInitTimeoutCheck, which clears it, with reportInitTime, which sets it.
 */
package com.pelvorix.vbox.main;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pelvorix.vbox.client.activity.ActivityManagerClient;
import com.pelvorix.vbox.client.env.EnvConstants;
import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PreferenceSaver;
import com.pelvorix.vbox.interfaces.IVirtualCallback;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.cms.DataCallbackManager;
import com.pelvorix.vbox.main.cms.ExecutorHelper;
import com.pelvorix.vbox.main.analytics.FirebaseTracker;
import com.pelvorix.vbox.main.home.apps.InstalledPackageCache;
import com.pelvorix.vbox.main.lock.AppLockPreferences;
import com.pelvorix.vbox.main.lock.PasswordManager;
import com.pelvorix.vbox.main.receiver.AppChangedReceiver;
import com.pelvorix.vbox.main.receiver.InstallReceiver;
import com.pelvorix.vbox.main.receiver.MainOtherReceiver;
import com.pelvorix.vbox.main.receiver.PackageChangeReceiver;
import com.pelvorix.vbox.main.receiver.ReportAliveReceiver;
import com.pelvorix.vbox.main.request.AppRequestHandler;
import com.pelvorix.vbox.main.runtime.AppRunTimeManager;
import com.pelvorix.vbox.main.supershow.core.SuperShowManager;
import com.pelvorix.vbox.main.util.CrashUploadService;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.UserStateUtils;
import com.pelvorix.vbox.main.vpn.GoogleBillingService;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibApplication;
import com.bellevo.ui.inf.LibCrabSDK;
import com.bellevo.ui.statistics.ReportService;
import com.bellevo.ui.statistics.SignatureChecker;
import com.bellevo.ui.statistics.StatisticsManager;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import openref.android.app.ActivityThread;

import org.json.JSONException;
import org.json.JSONObject;

import tracking.events.EventTracker;

public class ESApplication extends LibApplication {
    /**
     * Set in attachBaseContext, so getInstance returns null before that point in a process.
     */
    private static ESApplication sInstance;

    /**
     * -1 means no start time was recorded, and reportInitTime then skips the timing report.
     */
    private long appStartTimeMillis = -1;
    /**
     * Assigned by chooseAbTestGroup only when isVirtualProcess is true; otherwise it keeps false.
     */
    private boolean abTestGroupA = false;

    /**
     * Fetches a token only when none is stored. If SignatureChecker.getToken throws, the empty
     * token is stored as it is. Because the test is on emptiness, the next start tries again.
     */
    private void initToken() {
        String token = PrefsManager.getInstance().getString("token");
        if (TextUtils.isEmpty(token)) {
            try {
                token = SignatureChecker.getToken(this);
            } catch (Exception e) {
                // ignored
            }
            PrefsManager.getInstance().putString("token", token);
        }

        TextUtils.isEmpty(token);
        isMainProcess();
        isVirtualProcess();
    }

    /**
     * Called from onCreate in every process, but it initializes statistics only in the main
     * process.
     */
    private void initStatistics() {
        if (isMainProcess()) {
            StatisticsManager.getInstance().initStatistic(this, false);
        }
    }

    /**
     * Turns report broadcasts into ReportService calls. The senders include reportInitTime and
     * onServerProcess; it is registered from initBackgroundServices, which runs in the
     * main-process callback.
     */
    private void registerReportReceiver() {
        IntentFilter intentFilter = new IntentFilter("REPORT_EVENT_RECEIVER");
        intentFilter.addAction("REPORT_THIRD_CRASH_RECEIVER");
        intentFilter.addAction("REPORT_SHORTCUT_RECEIVER");
        intentFilter.addAction("REPORT_ALIVE_RECEIVER");
        BroadcastReceiver reportReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Any action but the alive report, which carries no extras, is dropped here when
                // it arrives without extras.
                if (intent.getExtras() == null && !"REPORT_ALIVE_RECEIVER".equals(action)) {
                    return;
                }
                Bundle extras_args = intent.getExtras();
                try {
                    // A key is required. val-json wins over val, and with neither, the bare key is
                    // reported. For example, key "x", val-json "" and val "y" give
                    // reportEvent("x", "y").
                    if ("REPORT_EVENT_RECEIVER".equals(action)) {
                        String key = extras_args.getString("key", "");
                        String valJson = extras_args.getString("val-json", "");
                        String val = extras_args.getString("val", "");
                        if (!TextUtils.isEmpty(key)) {
                            if (!TextUtils.isEmpty(valJson)) {
                                // Malformed val-json makes the JSONObject constructor throw
                                // JSONException, which the catch below logs, so that event is
                                // dropped.
                                ReportService.reportEvent(key, new JSONObject(valJson));
                            } else if (!TextUtils.isEmpty(val)) {
                                ReportService.reportEvent(key, val);
                            } else {
                                ReportService.reportEvent(key);
                            }
                        }
                    } else if ("REPORT_THIRD_CRASH_RECEIVER".equals(action)) {
                        // The crash and the package event are reported independently, so either
                        // can be sent without the other.
                        Throwable throwable = (Throwable) extras_args.getSerializable("throwable");
                        String pkg = extras_args.getString("pkg");
                        if (throwable != null) {
                            ReportService.reportThirdPartCrash(throwable, pkg);
                        }
                        if (pkg != null) {
                            ReportService.reportEvent("third_part_app_crash", pkg);
                        }
                    } else if ("REPORT_SHORTCUT_RECEIVER".equals(action)) {
                        // These two reports go out before any parsing. A missing start-app value
                        // defaults to "", which new JSONObject rejects, so both later events are
                        // then skipped.
                        ReportService.reportActive("act3", "parrael_shortcut");
                        ReportService.reportStart();
                        String key1 = extras_args.getString("key_start_app_val", "");
                        ReportService.reportEvent("start_app_shortcut", new JSONObject(key1));
                        String val = extras_args.getString("key_start_app_target_val", "");
                        ReportService.reportEvent("third_report_target", new JSONObject(val));
                    } else if ("REPORT_ALIVE_RECEIVER".equals(action)) {
                        // The only branch that does not read extras, which is why it is let
                        // through above without them.
                        ReportService.reportAlive();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // From API 33, a runtime receiver for app-defined actions must declare an export flag.
        // NOT_EXPORTED accepts broadcasts only from this app; below 33 a signature permission
        // that only this app holds does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(reportReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(reportReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Called in the server-process callback. It listens for the same three package actions as
     * registerPackageChangeReceiver, but in that process and with a different receiver.
     */
    private void registerAppChangedReceiver() {

        IntentFilter pkgIntentFilter = new IntentFilter();
        pkgIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pkgIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        pkgIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, and a filter with no data scheme does not match
        // intents that have data, so without this line nothing would arrive.
        pkgIntentFilter.addDataScheme("package");
        registerReceiver(new AppChangedReceiver(), pkgIntentFilter);
    }

    /**
     * Any failure, including a null process name, returns true, so callers treat an unknown
     * process as virtual.
     */
    private boolean isVirtualProcess() {
        try {
            Object activityThread = ActivityThread.currentActivityThread.call();
            String processName = ActivityThread.getProcessName.call(activityThread);
            return processName.endsWith(EnvConstants.VIRTUAL_PROCESS_SUFFIX);
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * Runs in the main process from onCreate, after attachBaseContext has set sInstance, so
     * getInstance() is this object.
     */
    private void registerMainOtherReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_ASSISTANT_AUTO_FLOAT_SUPER_SHOW_DELETE");
        intentFilter.addAction("ACTION_ASSISTANT_AUTO_FLOAT_SUPER_SHOW_OPEN");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getInstance().registerReceiver(new MainOtherReceiver(), intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getInstance().registerReceiver(new MainOtherReceiver(), intentFilter);
        }
    }

    private void registerPackageChangeReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        getInstance().registerReceiver(new PackageChangeReceiver(), intentFilter);
    }

    /**
     * Commits the done flag before reporting, so the ABI is reported at most once even when the
     * report throws.
     */
    private void reportCpuAbi() {
        SharedPreferences reportCpuAbiSp = getSharedPreferences("reportAbi", 0);
        boolean hasReport = reportCpuAbiSp.getBoolean("key_has_report_cpu_abi", false);
        if (hasReport) {
            return;
        }
        SharedPreferences.Editor editor = reportCpuAbiSp.edit();
        editor.putBoolean("key_has_report_cpu_abi", true).commit();
        try {
            // SUPPORTED_ABIS appeared in API 21, so older runtimes throw NoSuchFieldError here,
            // which is swallowed.
            ReportService.reportEvent("cpu_abi", Build.SUPPORTED_ABIS[0]);
        } catch (Exception | NoSuchFieldError ignored) {
        }
    }

    private void reportInitTime() {
        // Marks init as finished for the timeout check that scheduleInitTimeoutCheck armed.
        if (UserStateUtils.isLaunchedToday()) {
            PrefsManager.getInstance().putBoolean("initStartFinish", true);
        }

        long currentTimeMillis = System.currentTimeMillis();
        try {
            // Requires a recorded start and a clock that moved forward. A start at 1,000 ms and
            // now at 3,500 ms give eg_init_time 2,500.
            if (appStartTimeMillis != -1 && currentTimeMillis > appStartTimeMillis) {
                long initTimeMillis = currentTimeMillis - appStartTimeMillis;
                JSONObject initTimeJson = new JSONObject();
                initTimeJson.put("eg_init_time", initTimeMillis);
                Intent intent = new Intent("REPORT_EVENT_RECEIVER");
                intent.putExtra("key", "eg_normal_init_done");
                intent.putExtra("val-json", initTimeJson.toString());
                // Goes to the receiver from registerReportReceiver, which reports
                // eg_normal_init_done with this JSON.
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleInitTimeoutCheck() {
        try {
            if (isVirtualProcess() && UserStateUtils.isLaunchedToday()) {
                // Clears the flag first, so only a reportInitTime call within the next 5,000 ms
                // prevents the timeout event.
                PrefsManager.getInstance().putBoolean("initStartFinish", false);
                ExecutorHelper.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean initStartFinish = PrefsManager.getInstance().getBoolean("initStartFinish", false);
                        if (!initStartFinish) {
                            TraceHelper.traceEvent("eg_normal_init_start_time_out");
                        }
                    }
                }, 5000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Each trace holds "[package,process]", the exception text and at most ten stack frames, one
     * per line. The process name can be null before API 28 when the lookup fails.
     */
    private void setUncaughtHandler() {
        @SuppressWarnings("unused")
        Thread.UncaughtExceptionHandler exHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (e == null) {
                    e = new Throwable("throwable is null");
                }
                StackTraceElement[] stackTraces = e.getStackTrace();
                StringBuilder msg = new StringBuilder();
                String proc = getCurrentProcessName();
                msg.append("[" + getPackageName() + "," + proc + "]");
                msg.append(e.toString());
                msg.append("\n");
                for (int i = 0; i < stackTraces.length && i < 10; i++) {
                    StackTraceElement st = stackTraces[i];
                    msg.append(st != null ? st.toString() : "").append("\n");
                }
                TraceHelper.traceCrash(msg.toString());
            }
        });
    }

    private void startBillingService() {
        try {
            Intent intent = new Intent(this, GoogleBillingService.class);
            // Any exception from startService, such as a refused start, is swallowed so the rest
            // of onMainProcess still runs.
            startService(intent);
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Set before anything else here, so ServerStartupListener and the receiver helpers can
        // rely on getInstance.
        sInstance = this;
        // Baseline for the elapsed time that reportInitTime reports.
        appStartTimeMillis = System.currentTimeMillis();
        EsLog.OPEN_LOG = true;
        if (isVirtualProcess()) {
            // chooseAbTestGroup reads or stores the group in SharedPreferences, so a process keeps
            // the group chosen on first run.
            abTestGroupA = chooseAbTestGroup();
        }

        scheduleInitTimeoutCheck();

        try {
            LibAppPluginOps.startup(newBase, new ServerStartupListener());
        } catch (Throwable ex) {
            // Startup failures are traced with the message appended and do not stop the
            // application from starting.
            TraceHelper.traceEvent("PluginOpsStartupError-" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Compares the application's default process name with the current one. Unlike
     * isVirtualProcess and isBgProcess it has no catch, so a failing lookup reaches the caller.
     */
    protected boolean isMainProcess() {
        String mainPkg = getApplicationInfo().processName;
        Object activityThread = ActivityThread.currentActivityThread.call();
        String processName = ActivityThread.getProcessName.call(activityThread);
        return TextUtils.equals(mainPkg, processName);
    }

    /**
     * Matches the ":bg" suffix, and like isVirtualProcess it returns true when the lookup fails.
     */
    protected boolean isBgProcess() {
        try {
            Object activityThread = ActivityThread.currentActivityThread.call();
            String processName = ActivityThread.getProcessName.call(activityThread);
            return processName.endsWith(":bg");
        } catch (Throwable t) {
            return true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Each process needs its own WebView data directory
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Must run before anything in this process creates a WebView. The process name keeps
            // suffixes distinct among processes and stable across restarts.
            String processName = "vat:" + getCurrentProcessName();
            WebView.setDataDirectorySuffix(processName);
        }

        // VirtualCore decides what counts as a virtual-app process; the token and tracker are set
        // up only outside one.
        if (!VirtualCore.get().isVirtualAppProcess()) {
            initToken();
            FirebaseTracker.getInstance().initialize(this);
        }
        // No guard is needed here, because initStatistics checks for the main process itself.
        initStatistics();

        if (isMainProcess()) {
            VirtualCore.get().setServerCrashListener(new VirtualCore.ServerCrashListener() {
                @Override
                public void onServerCrash() {
                    TraceHelper.traceEvent("server_crash");
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This broadcast comes from another app, so the receiver must be exported; below
                // API 26 nothing is registered here. Each broadcast is passed to a new
                // InstallReceiver.
                IntentFilter intentFilter = new IntentFilter("com.android.vending.INSTALL_REFERRER");
                registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        new InstallReceiver().onReceive(context, intent);
                    }
                }, intentFilter, Context.RECEIVER_EXPORTED);
            }
            registerPackageChangeReceiver();
            registerMainOtherReceiver();
            PasswordManager.init(this);
            AppLockPreferences.initialize(this);
            AppRunTimeManager.getInstance().start(this, false);
        }

        if (isVirtualProcess()) {
            // The SDK starts only in processes that isVirtualProcess accepts, including those
            // whose name lookup failed.
            LibCrabSDK.init(this, false);
        }

        // LibAppPluginOps calls the method that matches the current process role; onLocalProcess
        // does nothing.
        LibAppPluginOps.initialize(new LibAppPluginOps.VboxInit() {
            @Override
            public void onMainProcess() {

                EventTracker.init(ESApplication.this);
                initBackgroundServices();
                startBillingService();
                initUserManager();
                // The crash callback is attached 2,000 ms later on the main looper, so app crashes
                // reported before then reach no PendingCrashReporter.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityManagerClient.getInstance().setCallback(new PendingCrashReporter(ESApplication.this));
                    }
                }, 2000);
                PrefsManager.getInstance().load();
                CmsVpnConfig.refreshConfigs();
            }

            @Override
            public void onServerProcess() {
                // The alarm first fires half a day from now, so the broadcast right after it sends
                // an alive report at once.
                scheduleAliveReport();
                sendBroadcast(new Intent("REPORT_ALIVE_RECEIVER"));
                LibAppPluginOps.setAppRequestListener(new AppRequestHandler(ESApplication.this));
                reportInitTime();
                registerAppChangedReceiver();
            }

            @Override
            public void onLocalProcess() {

            }

            @Override
            public void onVboxProcess() {
                SuperShowManager.init();
            }
        });
    }

    private void scheduleAliveReport() {
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(this, ReportAliveReceiver.class);
            // Request code 0 and the same explicit intent give the same PendingIntent each time.
            // FLAG_IMMUTABLE is mandatory for apps targeting API 31 and later.
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Cancelling first means each server start leaves a single alarm, repeating every 12
            // hours from now + 12 h.
            alarmManager.cancel(sender);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY, AlarmManager.INTERVAL_HALF_DAY, sender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUserManager() {
        if (Build.VERSION.SDK_INT < 17) return;
        try {
            // Calls the hidden static UserManager.get(Context) by reflection; any failure,
            // including a missing method, is ignored.
            Method method = UserManager.class.getMethod("get", Context.class);
            method.setAccessible(true);
            method.invoke(null, this);
        } catch (Throwable ignore) {
        }
    }

    /**
     * The first run draws a group and stores "A" or "B"; later runs read it, and any stored value
     * other than "A" means group B.
     */
    private boolean chooseAbTestGroup() {
        boolean isGroupA = true;
        SharedPreferences preferences = getSharedPreferences("A_B_TEST_MMODE", Context.MODE_PRIVATE);
        String currentTag = preferences.getString("a_b_test_current", "");
        if (TextUtils.isEmpty(currentTag)) {
            Random random = new Random();
            // nextInt(100) gives 0 to 99, so the % 101 and the + 0 leave the value unchanged.
            int a = (random.nextInt(100) % (100 + 1 - 0) + 0);
            int b = (random.nextInt(100) % (100 + 1 - 0) + 0);
            int c = (random.nextInt(100) % (100 + 1 - 0) + 0);
            // The parity of the sum decides: 3 + 10 + 40 = 53 is odd, giving tag 1 and group B,
            // while an even sum gives A.
            int tag = (a + b + c) % 2;
            if (tag != 0) {
                isGroupA = false;
            }

            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("a_b_test_current", isGroupA ? "A" : "B");
            PreferenceSaver.apply(edit);
        } else {
            if (!"A".equals(currentTag)) {
                isGroupA = false;
            }
        }
        EsLog.e("testMOde", " isA:" + isGroupA);
        return isGroupA;
    }

    public static ESApplication getInstance() {
        return sInstance;
    }

    private String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // onCreate calls this only on API 28 and above for the WebView suffix, so that path
            // always takes this branch.
            return Application.getProcessName();
        }
        int pid = Process.myPid();
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Before API 28, scans the running processes for this pid and returns null when none
        // matches.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    private void initBackgroundServices() {
        DataCallbackManager.getInstance().init(this);
        // Only getInstance runs on the executor, so any first-time construction of the cache
        // happens off the calling thread.
        ExecutorHelper.getInstance().execute(() -> InstalledPackageCache.getInstance());
        registerReportReceiver();
    }

    private void emptyInit() {
    }

    private void emptyRelease() {
    }


    /**
     * Set as the ActivityManagerClient callback in the main process. It records crashed packages
     * and starts the crash upload.
     */
    private static class PendingCrashReporter extends IVirtualCallback.Stub {
        private Context context;
        private Handler handler;

        public PendingCrashReporter(Context context) {
            this.context = context;
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onAppCrashed(final String packageName, String appName) throws RemoteException {
            // Waits 10 seconds on the main looper before touching preferences or starting the
            // service.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Set<String> pendingCrashPkgs = PrefsManager.getInstance().getStringSet("pendingCrashPkgs");
                        // Empty package names are not added, and a package already in the set is
                        // not written again.
                        if (!TextUtils.isEmpty(packageName)) {
                            if (pendingCrashPkgs == null) {
                                pendingCrashPkgs = new HashSet<String>();
                            }
                            if (!pendingCrashPkgs.contains(packageName)) {
                                pendingCrashPkgs.add(packageName);
                                PrefsManager.getInstance().putStringSet("pendingCrashPkgs", pendingCrashPkgs);
                            }
                        }
                        // Started on every crash callback, even when no package was added to the
                        // set.
                        Intent intent = new Intent(context, CrashUploadService.class);
                        context.startService(intent);
                    } catch (Exception e) {
                        EsLog.d("excep", "start exception");
                    }
                }
            }, 10 * 1000L);
        }
    }
}
