package com.pelvorix.vbox.server.esservice.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.pelvorix.vbox.assistant.AssistantManager;
import com.pelvorix.vbox.assistant.AutoAssistantMain;
import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.interfaces.AppCallback;
import com.pelvorix.vbox.interfaces.IVirtualActivityManager;
import com.pelvorix.vbox.main.theme.WhatsAppHook;
import com.pelvorix.vbox.parcel.ESProcessInfo;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Engine stand-in: the engine's activity-manager service, in the app's own process. A clone's
 * activity is started through the host, which runs the package's own activity, or the app's own
 * activity of that name where the app holds a stand-in of the package (stubs/com/whatsapp); the
 * clones started and not stopped since make the running-process list. A clone's crash, as the engine
 * learns of it from the clone's process (appCrashed), is written down by CrashLogger and told to the
 * app's callback. The other calls keep IVirtualActivityManager's answers.
 * As the engine does in a clone's process, the first start registers the assistant's modules
 * (WhatsAppHook) and from then on hands them the lifecycle of the clones' activities that run here,
 * those whose package is not the app's (Android 10 and later report the "Late" steps).
 */
public class VirtualActivityManagerService extends IVirtualActivityManager.Stub implements Application.ActivityLifecycleCallbacks {
    private static final VirtualActivityManagerService sService = new VirtualActivityManagerService();
    private final Set<String> running = new LinkedHashSet<>();
    private Application dispatching;
    private volatile AppCallback callback;

    public static VirtualActivityManagerService get() {
        return sService;
    }

    /**
     * Returns 0 once started, -1 when the host has no such activity.
     */
    @Override
    public int startActivity(Intent intent, ActivityInfo info, IBinder resultTo, Bundle options, String resultWho, int requestCode, int userId) {
        Context context = VirtualCore.get().getContext();
        Intent start = new Intent(intent).setClassName(standsIn(context, info.name) ? context.getPackageName() : info.packageName, info.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startDispatch(context);
        try {
            context.startActivity(start, options);
        } catch (ActivityNotFoundException e) {
            return -1;
        }
        synchronized (running) {
            running.add(info.packageName);
        }
        return 0;
    }

    private static boolean standsIn(Context context, String activity) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context.getPackageName(), activity), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private synchronized void startDispatch(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (dispatching != app) {
            dispatching = app;
            AssistantManager.getInstance().addModule(new WhatsAppHook());
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    private static boolean isClone(Activity activity) {
        return !activity.getPackageName().equals(activity.getApplicationContext().getPackageName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (isClone(activity)) AutoAssistantMain.dispatchCreate(activity);
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        if (isClone(activity)) AutoAssistantMain.dispatchCreateLate(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isClone(activity)) AutoAssistantMain.dispatchResume(activity);
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        if (isClone(activity)) AutoAssistantMain.dispatchResumeLate(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isClone(activity)) AutoAssistantMain.dispatchPause(activity);
    }

    @Override
    public void onActivityPostPaused(Activity activity) {
        if (isClone(activity)) AutoAssistantMain.dispatchPauseLate(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (isClone(activity)) AutoAssistantMain.dispatchSaveInstance(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isClone(activity)) AutoAssistantMain.dispatchDestroy(activity);
    }

    @Override
    public void onActivityPostDestroyed(Activity activity) {
        if (isClone(activity)) AutoAssistantMain.dispatchDestroyLate(activity);
    }

    /**
     * No clone's code runs in the app's processes, so a clone uses no memory here.
     */
    @Override
    public List<ESProcessInfo> getProcessList() {
        List<ESProcessInfo> processes = new ArrayList<>();
        synchronized (running) {
            for (String packageName : running) {
                processes.add(new ESProcessInfo(packageName, 0));
            }
        }
        return processes;
    }

    @Override
    public boolean isPackageRunning(String packageName, int userId) {
        synchronized (running) {
            return running.contains(packageName);
        }
    }

    /**
     * Stops every running clone that is not in the list.
     */
    @Override
    public void setAllowedPackages(List<String> packages) {
        synchronized (running) {
            running.retainAll(packages);
        }
    }

    @Override
    public void setCallback(AppCallback callback) {
        this.callback = callback;
    }

    /**
     * The clone's process has died of the crash whose stack trace is given: its log goes to the
     * clone's folder of CrashLogger, the clone stops running, and the callback hears of it.
     */
    public void appCrashed(String packageName, String stackTrace) throws RemoteException {
        Context context = VirtualCore.get().getContext();
        EsInstalledApkInfo app = VirtualCore.get().getInstalledAppInfo(packageName, 0);
        ApplicationInfo info = app == null ? null : app.getApplicationInfo(0);
        CrashLogger logger = CrashLogger.getInstance(context);
        logger.setProcessService(ProcessManagerService.get());
        logger.recordCrash(0, packageName, info == null ? "" : info.sourceDir, stackTrace, 0, false);
        stopPackage(packageName);
        AppCallback listener = callback;
        if (listener != null) {
            listener.onAppCrashed(packageName, info == null ? packageName : String.valueOf(context.getPackageManager().getApplicationLabel(info)));
        }
    }

    public void stopPackage(String packageName) {
        synchronized (running) {
            running.remove(packageName);
        }
    }
}
