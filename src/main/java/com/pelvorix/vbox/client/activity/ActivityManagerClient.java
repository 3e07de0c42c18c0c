/*
 * Acts as the in-process client of a virtual activity manager service. One shared instance
 * forwards activity, service, process, notification, alarm and permission calls over binder to a
 * remote IVirtualActivityManager, and turns remote failures into fallback values. The remote proxy
 * is created lazily in getRemoteActivityManager and kept in a volatile field; when its binder
 * dies, the process runs an optional death callback and exits. Beside the remote calls, a local
 * map from activity tokens to ActivityRecord objects is filled by createActivityRecord and
 * attachActivityRecord, emptied by onActivityDestroyed, and read by findActivityRecord,
 * finishActivityWithResult, deliverActivityResult and bringActivityToFront. Process and service
 * lists from the service have some host-uid entries rewritten according to the client's
 * visible-package set.
 */
package com.pelvorix.vbox.client.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.IServiceConnection;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pelvorix.vbox.client.VirtualClient;
import com.pelvorix.vbox.client.env.RemoteExceptionHandler;
import com.pelvorix.vbox.helper.utils.ComponentUtils;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.hook.am.ActivityManagerCompat;
import com.pelvorix.vbox.interfaces.AppCallback;
import com.pelvorix.vbox.interfaces.IVirtualActivityManager;
import com.pelvorix.vbox.interfaces.ProcessObserver;
import com.pelvorix.vbox.os.LocalUserHandle;
import com.pelvorix.vbox.parcel.ESNotificationRecord;
import com.pelvorix.vbox.parcel.ESProcessInfo;
import com.pelvorix.vbox.parcel.EsApkTaskInfo;
import com.pelvorix.vbox.parcel.EsPendingIntentData;
import com.pelvorix.vbox.parcel.EsPendingResultData;
import com.pelvorix.vbox.parcel.EsVbParceledListSlice;
import com.pelvorix.vbox.server.esservice.activity.PendingIntentData;
import com.pelvorix.vbox.server.esservice.pm.ServerPackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import openref.android.app.ActivityThread;
import openref.android.content.ContentProviderNative;

/**
 * Holds no per-call state except the token map and the cached proxy, so every method either reads
 * the map under its lock or goes through getRemoteActivityManager.
 */
public class ActivityManagerClient {

    /**
     * Created eagerly at class load and returned by getInstance; the static checkPackagePermission
     * also reaches the service through it.
     */
    private static final ActivityManagerClient instance = new ActivityManagerClient();
    /**
     * Every access inside this class synchronizes on the map itself. The field is public, so that
     * lock only protects outside code that also synchronizes on it.
     */
    public final Map<IBinder, ActivityRecord> activityRecords = new HashMap<>(6);
    /**
     * Volatile so the double-checked creation in getRemoteActivityManager publishes a fully built
     * proxy to other threads that read it without taking the lock.
     */
    private volatile IVirtualActivityManager remoteManager;

    public static ActivityManagerClient getInstance() {
        return instance;
    }

    /**
     * Looks up the "activity" service through SystemServiceFetcher and wraps it with the generated
     * Stub; the result becomes the target handed to ProxyFactory.create.
     */
    private Object getActivityBinder() {
        return IVirtualActivityManager.Stub.asInterface(SystemServiceFetcher.getService("activity"));
    }

    /**
     * Forwards a launch whose ActivityInfo is already resolved. A RemoteException is printed and
     * reported as 0.
     */
    public int startActivity(Intent intent, ActivityInfo activityInfo, IBinder resultTo, Bundle options, String resultWho, int requestCode, int userId) {
        try {
            return getRemoteActivityManager().startActivity(intent, activityInfo, resultTo, options, resultWho, requestCode, userId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Negative user ids return -8 before any lookup. When VirtualCore resolves no activity for the
     * intent, -1 is returned. Otherwise the launch goes out with no result target, options, result
     * name or request code.
     */
    public int startActivityAsUser(Intent intent, int userId) {
        if (userId < 0) {
            return -8;
        }
        ActivityInfo info = com.pelvorix.vbox.client.install.VirtualCore.get().resolveActivityInfo(intent, userId);
        if (info == null) {
            return -1;
        }
        return startActivity(intent, info, null, null, null, 0, userId);
    }

    /**
     * Local lookup only. Unlike getActivityRecord it passes a null token straight to the map;
     * HashMap accepts a null key and returns whatever is stored under it.
     */
    public ActivityRecord getActivityClientRecord(IBinder token) {
        EsLog.d("a139", "getActivityClientRecord::vam");
        synchronized (this.activityRecords) {
            return this.activityRecords.get(token);
        }
    }

    /**
     * Double-checked lazy creation. In an app process an existing proxy is reused without checking
     * whether its binder is alive; in other processes a dead binder causes a new proxy to be made.
     * The test inside the lock repeats the outer one, so threads that both saw a stale proxy
     * produce a single replacement.
     */
    public IVirtualActivityManager getRemoteActivityManager() {
        if (remoteManager == null || (!com.pelvorix.vbox.client.install.VirtualCore.get().isAppProcess() && !remoteManager.asBinder().isBinderAlive())) {
            synchronized (ActivityManagerClient.class) {
                if (remoteManager != null && (com.pelvorix.vbox.client.install.VirtualCore.get().isAppProcess() || remoteManager.asBinder().isBinderAlive())) {
                    return remoteManager;
                }
                // Each replacement proxy gets its own death link below; a recipient linked to an
                // earlier binder stays attached to that binder.
                remoteManager = ProxyFactory.create(IVirtualActivityManager.class, getActivityBinder());
                try {
                    // When the service binder dies, the optional DeathCallback runs first and then
                    // the whole process exits with status 0, so nothing in this process carries on
                    // with the dead service.
                    remoteManager.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            com.pelvorix.vbox.client.install.VirtualCore.DeathCallback callback = com.pelvorix.vbox.client.install.VirtualCore.get().getDeathCallback();
                            if (callback != null) {
                                callback.onDeath();
                            }
                            System.exit(0);
                        }
                    }, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (NullPointerException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return remoteManager;
    }

    /**
     * A null token returns null without touching the map; the lookup result is logged while the
     * lock is held.
     */
    public ActivityRecord getActivityRecord(IBinder token) {
        ActivityRecord ret;
        synchronized (this.activityRecords) {
            if (token == null) {
                ret = null;
            } else {
                ret = this.activityRecords.get(token);
            }
            EsLog.d("a139", "getActivityRecord::vam ret" + ret);
        }
        return ret;
    }

    /**
     * Failures are passed to RemoteExceptionHandler.handle, and its return value is cast to this
     * method's type, the same pattern many methods below follow.
     */
    public EsApkTaskInfo getClientTaskInfo(int taskId) {
        EsLog.e("a139", "getClientTaskInfo::vam");
        try {
            return getRemoteActivityManager().getTaskInfo(taskId);
        } catch (RemoteException e) {
            return (EsApkTaskInfo) RemoteExceptionHandler.handle(e);
        }
    }

    /**
     * The user is taken from LocalUserHandle.myUserId of this process, read once for the log line
     * and again for the call.
     */
    public String getCallingPackage(IBinder token) {
        EsLog.d("a139", "getCallingPackage::vam userId %d", LocalUserHandle.myUserId());
        try {
            return getRemoteActivityManager().getCallingPackage(LocalUserHandle.myUserId(), token);
        } catch (RemoteException e) {
            return (String) RemoteExceptionHandler.handle(e);
        }
    }

    public String getClientPackageForToken(IBinder token) {
        EsLog.d("a139", "getClientPackageForToken::vam");
        try {
            return getRemoteActivityManager().getPackageForToken(LocalUserHandle.myUserId(), token);
        } catch (RemoteException e) {
            return (String) RemoteExceptionHandler.handle(e);
        }
    }

    /**
     * Unlike most methods, a RemoteException here propagates to the caller.
     */
    public EsPendingIntentData getPendingIntentData(IBinder token) throws RemoteException {
        return getRemoteActivityManager().getPendingIntentData(token);
    }

    public String getPackageForBinder(IBinder token) {
        try {
            return getRemoteActivityManager().getPackageForBinder(token);
        } catch (RemoteException e) {
            return (String) RemoteExceptionHandler.handle(e);
        }
    }

    /**
     * Returns -1 when the remote call fails.
     */
    public int getTaskIdForActivity(IBinder token) {
        try {
            return getRemoteActivityManager().getTaskIdForActivity(token);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public boolean isActivityValid(IBinder token) {
        try {
            return getRemoteActivityManager().isActivityValid(token);
        } catch (RemoteException e) {
            return (Boolean) RemoteExceptionHandler.handle(e);
        }
    }

    /**
     * The local record is removed first, so it is dropped even when the remote notification fails
     * afterwards.
     */
    public boolean onActivityDestroyed(IBinder token) {
        EsLog.d("a139", "onActivityDestroy::vam token " + tokenToString(token));
        synchronized (this.activityRecords) {
            this.activityRecords.remove(token);
        }
        try {
            return getRemoteActivityManager().onActivityDestroyed(LocalUserHandle.myUserId(), token);
        } catch (RemoteException e) {
            return (Boolean) RemoteExceptionHandler.handle(e);
        }
    }

    /**
     * Only asks the service to finish; the local record remains until onActivityDestroyed removes
     * it.
     */
    public boolean finishActivity(IBinder token) {
        EsLog.d("a139", "callActivityFinish::vam token " + tokenToString(token));
        try {
            return getRemoteActivityManager().finishActivity(LocalUserHandle.myUserId(), token);
        } catch (RemoteException e) {
            return (Boolean) RemoteExceptionHandler.handle(e);
        }
    }

    /**
     * A RemoteException propagates to the caller.
     */
    public void releaseActivity(IBinder token) throws RemoteException {
        getRemoteActivityManager().releaseActivity(token);
    }

    /**
     * Gives the hex form of the token's hashCode, used in logs and as the suffix sent to
     * onActivityCreated. A token whose hashCode is 255 yields "ff". A null token yields the "
     * TokenNull " marker, which then also lands in that suffix.
     */
    String tokenToString(IBinder token) {
        if (token == null) {
            return " TokenNull ";
        }
        return Integer.toHexString(token.hashCode());
    }

    public String getActivityTag(IBinder binder) {
        try {
            return getRemoteActivityManager().getActivityTag(binder);
        } catch (RemoteException e) {
            return (String) RemoteExceptionHandler.handle(e);
        }
    }

    /**
     * Returns 0 when the remote call fails, without logging the exception.
     */
    public int startActivities(Intent[] intents, String[] resolvedTypes, IBinder resultTo, Bundle options, int userId) {
        EsLog.e("a139", "startActivities::vam multiple");
        try {
            return getRemoteActivityManager().startActivities(intents, resolvedTypes, resultTo, options, userId);
        } catch (RemoteException e) {
            return 0;
        }
    }

    /**
     * Registers the record in the local map before notifying the service, so token lookups succeed
     * even if the remote call then fails. For package "p" and a token hashing to 255, the service
     * receives "p|ff". Returns the new record.
     */
    public ActivityRecord createActivityRecord(ComponentName who, ComponentName callingPackage, IBinder token, ActivityInfo info, Intent intent, String packageName, int callingAid, int userId, int caller) {
        ActivityRecord r = new ActivityRecord();
        r.info = info;
        r.caller = callingPackage;
        String currentToken = tokenToString(token);
        EsLog.d("a139", "@vam : invoke onActivityCreate() token put %s", currentToken);
        synchronized (this.activityRecords) {
            this.activityRecords.put(token, r);
        }
        try {
            // The token's hex form is appended to the package name, separated by '|'
            getRemoteActivityManager().onActivityCreated(who, callingPackage, token, intent, packageName + "|" + currentToken, callingAid, userId, caller);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return r;
    }

    public boolean isUserRunning(int userId) {
        try {
            return getRemoteActivityManager().isUserRunning(userId);
        } catch (RemoteException e) {
            return (Boolean) RemoteExceptionHandler.handle(e);
        }
    }

    /**
     * Returns null when the remote call fails. The log line calls binder.hashCode, so the binder
     * must be non-null.
     */
    public ComponentName getCallingActivity(IBinder binder) {
        EsLog.e("a139", "getcallingActivity::vam binder " + Integer.toHexString(binder.hashCode()));
        ComponentName comp = null;
        try {
            comp = getRemoteActivityManager().getCallingActivity(LocalUserHandle.myUserId(), binder);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return comp;
    }

    public void notifyTaskChanges() {
        try {
            getRemoteActivityManager().notifyTaskChanges();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Negative request codes return -8, and an intent that resolves to no activity returns -1.
     * Otherwise sourceToken becomes the result target, and the launch runs in this process's user.
     */
    public int startActivityForResult(Intent intent, IBinder sourceToken, int requestCode) {
        if (requestCode < 0) {
            return -8;
        }
        ActivityInfo info = com.pelvorix.vbox.client.install.VirtualCore.get().resolveActivityInfo(intent, LocalUserHandle.myUserId());
        if (info == null) {
            return -1;
        }
        return startActivity(intent, info, sourceToken, null, null, requestCode, LocalUserHandle.myUserId());
    }

    /**
     * Failure yields Collections.emptyList, which is immutable.
     */
    public List<ESProcessInfo> getProcessList() {
        try {
            return getRemoteActivityManager().getProcessList();
        } catch (RemoteException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    /**
     * Returns -1 when the remote call fails.
     */
    public int getRunningProcessCount() {
        try {
            return getRemoteActivityManager().getRunningProcessCount();
        } catch (RemoteException e) {
            return -1;
        }
    }

    /**
     * Returns 0 when the remote call fails.
     */
    public int getUidForPid(int pid) {
        try {
            return getRemoteActivityManager().getUidForPid(pid);
        } catch (RemoteException e) {
            return 0;
        }
    }

    /**
     * Same registration and notification as createActivityRecord, but the new record is not
     * returned.
     */
    public void attachActivityRecord(ComponentName who, ComponentName callingPackage, IBinder token, ActivityInfo info, Intent intent, String packageName, int callingAid, int userId, int caller) {
        ActivityRecord r = new ActivityRecord();
        r.info = info;
        r.caller = callingPackage;
        String currentToken = tokenToString(token);
        EsLog.d("a139", "@vam : invoke onActivityCreate() token put %s", currentToken);
        synchronized (this.activityRecords) {
            this.activityRecords.put(token, r);
        }
        try {
            getRemoteActivityManager().onActivityCreated(who, callingPackage, token, intent, packageName + "|" + currentToken, callingAid, userId, caller);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed call or a null list both end up as a new empty ArrayList.
     */
    public List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
        List<ActivityManager.RunningServiceInfo> services = null;
        try {
            services = getRemoteActivityManager().getRunningServices(LocalUserHandle.myUserId(), maxNum).getList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (services == null) {
            services = new ArrayList<>();
        }
        // Entries are changed in place in the list that is returned. An entry whose uid equals
        // Process.myUid() and whose package isVisible rejects is reported with uid 80008; every
        // other entry keeps its uid.
        for (ActivityManager.RunningServiceInfo service : services) {
            // Entries running under the host uid get a separate uid unless the client accepts their package
            if (service.uid == Process.myUid() && !VirtualClient.get().getVisiblePackages().isVisible(service.service.getPackageName())) {
                service.uid = 80008;
            }
        }
        return services;
    }

    public void cleanUpProcesses() {
        try {
            getRemoteActivityManager().cleanUpProcesses();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void killBackgroundProcesses(String packageName, int userId) {
        try {
            getRemoteActivityManager().killBackgroundProcesses(packageName, userId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when the remote call fails.
     */
    public List<String> getPackagesForUid(int uid) {
        try {
            return getRemoteActivityManager().getPackagesForUid(uid);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A failed remote call is reported as true.
     */
    public boolean unbindService(IServiceConnection connection) {
        if (connection != null) {
            EsLog.d("a139", "unbindservice::vam " + connection.toString());
        }
        try {
            return getRemoteActivityManager().unbindService(connection, LocalUserHandle.myUserId());
        } catch (RemoteException e) {
            return true;
        }
    }

    public ComponentName getActivityForToken(IBinder token) {
        EsLog.d("a139", "getActivityForToken::vam ");
        try {
            return getRemoteActivityManager().getActivityForToken(LocalUserHandle.myUserId(), token);
        } catch (RemoteException e) {
            return (ComponentName) RemoteExceptionHandler.handle(e);
        }
    }

    public void notifyPackageChanged(String action, String packageName, int userId) {
        try {
            getRemoteActivityManager().notifyPackageChanged(action, packageName, userId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan of all records under the lock, skipping records without a live activity and
     * comparing package and class names. The component argument must be non-null, since its
     * getters run for each candidate. If several records match, the one returned depends on
     * HashMap iteration order.
     */
    public ActivityRecord findActivityRecord(ComponentName component) {
        synchronized (this.activityRecords) {
            for (IBinder it : this.activityRecords.keySet()) {
                ActivityRecord record = this.activityRecords.get(it);
                if (!(record == null || record.activity == null)) {
                    ComponentName cmp = record.activity.getComponentName();
                    if (cmp != null && cmp.getPackageName().equals(component.getPackageName()) && cmp.getClassName().equals(component.getClassName())) {
                        return record;
                    }
                }
            }
            return null;
        }
    }

    public String getProcessName(int caller) {
        try {
            return getRemoteActivityManager().getProcessName(caller);
        } catch (RemoteException e) {
            return (String) RemoteExceptionHandler.handle(e);
        }
    }

    public List<String> getPackageNamesForProcess(int pid) {
        try {
            return getRemoteActivityManager().getPackageNamesForProcess(pid);
        } catch (RemoteException e) {
            return (List) RemoteExceptionHandler.handle(e);
        }
    }

    public boolean isAppInstalled(String pkg) {
        try {
            return getRemoteActivityManager().isAppInstalled(pkg);
        } catch (RemoteException e) {
            return (Boolean) RemoteExceptionHandler.handle(e);
        }
    }

    /**
     * Sends the package's launch intent through sendBroadcastAsUser rather than starting an
     * activity, so it goes out only if redirectBroadcastIntent yields a non-null intent.
     */
    public void launchPackage(String pkg, int userId) {
        sendBroadcastAsUser(ServerPackageManager.get().getLaunchIntent(pkg, userId), userId);
    }

    /**
     * Works like getRunningServices, except an entry keeps its uid when isAnyVisible accepts any
     * package in its pkgList; otherwise a host-uid entry gets 80008.
     */
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> infoList = null;
        try {
            infoList = getRemoteActivityManager().getRunningAppProcesses().getList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (infoList == null) {
            infoList = new ArrayList<>();
        }
        for (ActivityManager.RunningAppProcessInfo info : infoList) {
            if (info.uid == Process.myUid() && !VirtualClient.get().getVisiblePackages().isAnyVisible(info.pkgList)) {
                info.uid = 80008;
            }
        }
        return infoList;
    }

    /**
     * A null component returns null without contacting the service.
     */
    public IBinder getServiceForComponent(int caller, ComponentName name) {
        IBinder binder = null;
        if (name == null) {
            return null;
        }
        try {
            binder = getRemoteActivityManager().getServiceForComponent(caller, name);
        } catch (RemoteException e) {
            return (IBinder) RemoteExceptionHandler.handle(e);
        }
        return binder;
    }

    /**
     * Reads the activity's private mToken field through the openref reflection wrapper and reports
     * that token as resumed for this process's user.
     */
    public void onActivityResumed(Activity activity) {
        EsLog.d("a139", "callActivityResumed::vam");
        IBinder token = openref.android.app.Activity.mToken.get(activity);
        try {
            getRemoteActivityManager().onActivityResumed(LocalUserHandle.myUserId(), token);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Catches any Exception, not only RemoteException, and prints it.
     */
    public void stopPackageProcesses(String packageName, int userId) {
        try {
            getRemoteActivityManager().stopPackageProcesses(packageName, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the observer with the service's process-observer list.
     */
    public void registerReceiver(ProcessObserver observer) {
        try {
            getRemoteActivityManager().registerProcessObserver(observer);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the caller's binder, or null when there is no caller. Any remote failure is swallowed
     * and null is returned.
     */
    public ComponentName resolveIntentComponent(IInterface caller, Intent intent, String type, int flag) {
        ComponentName compName = null;
        try {
            IVirtualActivityManager remoteManager = getRemoteActivityManager();
            IBinder binder = null;
            if (caller != null) {
                binder = caller.asBinder();
            }
            compName = remoteManager.resolveIntentComponent(binder, intent, type, flag);
        } catch (RemoteException e) {
        }
        return compName;
    }

    /**
     * Works only on a locally known record: it climbs the mParent chain to the top activity and
     * reads its result code and data via reflection.
     */
    public void finishActivityWithResult(IBinder binder) {
        ActivityRecord raw = getActivityRecord(binder);
        if (raw != null) {
            boolean isFinished;
            Activity startActivity = raw.activity;
            // Walk up to the top-level parent activity
            while (true) {
                Activity parent = openref.android.app.Activity.mParent.get(startActivity);
                if (parent == null) {
                    break;
                }
                startActivity = parent;
            }
            // If that top activity is not yet marked finished, its result is sent through
            // ActivityManagerCompat.finishActivity with the given token and mFinished is then set,
            // so a second call for the same activity does nothing.
            if (!openref.android.app.Activity.mFinished.get(startActivity)) {
                isFinished = true;
            } else {
                isFinished = false;
            }
            if (isFinished) {
                ActivityManagerCompat.finishActivity(binder, openref.android.app.Activity.mResultCode.get(startActivity),
                        openref.android.app.Activity.mResultData.get(startActivity));
                openref.android.app.Activity.mFinished.set(startActivity, true);
            }
        }
    }

    /**
     * The caller's binder is sent, or null when there is none. A failed call leaves the result at
     * 0.
     */
    public int getIntentUserId(IInterface caller, Intent intent, String type) {
        int userId = 0;
        try {
            IVirtualActivityManager remoteManager = getRemoteActivityManager();
            IBinder binder = null;
            if (caller != null) {
                binder = caller.asBinder();
            }
            userId = remoteManager.getIntentUserId(binder, intent, type, LocalUserHandle.myUserId());
        } catch (RemoteException e) {
        }
        return userId;
    }

    /**
     * Stops the service instance identified by token and startId for this process's user.
     */
    public boolean stopServiceToken(ComponentName className, IBinder token, int startId) {
        try {
            return getRemoteActivityManager().stopServiceToken(className, token, startId, LocalUserHandle.myUserId());
        } catch (RemoteException e) {
            return (Boolean) RemoteExceptionHandler.handle(e);
        }
    }

    public void setServiceForeground(ComponentName className, IBinder token, int id, Notification notification, boolean removeNotification) {
        try {
            getRemoteActivityManager().setServiceForeground(className, token, id, notification, removeNotification, LocalUserHandle.myUserId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failure is logged under its own tag and leaves the result at 0.
     */
    public int getProcessRecord(int initPid, int appId) {
        int result = 0;
        try {
            result = getRemoteActivityManager().getProcessRecord(initPid, appId);
            return result;
        } catch (RemoteException e) {
            EsLog.e("processRecordForPid", " exception   " + e.toString());
            e.printStackTrace();
            return result;
        }
    }

    /**
     * The log line calls toString on caller and service, so both must be non-null. Returns 0 on
     * failure.
     */
    public int bindService(IBinder caller, IBinder token, Intent service, String resolvedType, IServiceConnection connection, int flags, int userId) {
        EsLog.d("a139", "bindservice::vam " + caller.toString() + " service " + service.toString() + " resolve type " + resolvedType);
        try {
            return getRemoteActivityManager().bindService(caller, token, service, resolvedType, connection, flags, userId);
        } catch (RemoteException e) {
            return 0;
        }
    }

    /**
     * Calls toString on service while logging, so service must be non-null.
     */
    public void unbindFinished(IBinder token, Intent service, boolean doRebind) {
        try {
            EsLog.d("a139", "unbindservice finished ::vam  service" + service.toString() + " rebind " + doRebind);
            getRemoteActivityManager().unbindFinished(token, service, doRebind, LocalUserHandle.myUserId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes under the given token with the caller id; failures are printed only.
     */
    public void publishService(IBinder token, String data, int caller) {
        try {
            getRemoteActivityManager().publishService(token, data, caller);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes this process's user id along with the start id, flags and arguments.
     */
    public void setServiceFlags(IBinder token, int startId, int flags, int startArgs) {
        try {
            getRemoteActivityManager().setServiceFlags(token, startId, flags, startArgs, LocalUserHandle.myUserId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up an already bound service binder for this process's user.
     */
    public IBinder peekService(Intent intent, String resolvedType) {
        try {
            return getRemoteActivityManager().peekService(intent, resolvedType, LocalUserHandle.myUserId());
        } catch (RemoteException e) {
            return (IBinder) RemoteExceptionHandler.handle(e);
        }
    }

    public void setServiceToken(IBinder token, Intent service, IBinder callToken) {
        try {
            getRemoteActivityManager().setServiceToken(token, service, callToken, LocalUserHandle.myUserId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries tasks for this process's user, capped by maxNum.
     */
    public EsVbParceledListSlice getTasks(int maxNum, int flags) {
        try {
            return getRemoteActivityManager().getTasks(maxNum, flags, LocalUserHandle.myUserId());
        } catch (RemoteException e) {
            return (EsVbParceledListSlice) RemoteExceptionHandler.handle(e);
        }
    }

    /**
     * Sends a fixed 0 as the first argument and returns null on failure.
     */
    public PendingIntent getPendingIntentForPackage(String action, int callingId, String packageName, String resultWho, int requestCode, PendingIntent orig) {
        try {
            return getRemoteActivityManager().getPendingIntentForPackage(0, action, callingId, packageName, resultWho, requestCode, orig);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getPackageForPid(int pid) {
        try {
            return getRemoteActivityManager().getPackageForPid(pid);
        } catch (RemoteException e) {
            return (String) RemoteExceptionHandler.handle(e);
        }
    }

    public void setAllowedPackages(List<String> allowedPackages) {
        try {
            getRemoteActivityManager().setAllowedPackages(allowedPackages);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unregisterReceiver(ProcessObserver observer) {
        try {
            getRemoteActivityManager().unregisterProcessObserver(observer);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void refreshProcesses() {
        try {
            getRemoteActivityManager().refreshProcesses();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the token maps to a record with a live activity. It then posts the result to
     * the main ActivityThread by reflection, passing the reason and code plus 0 and null for the
     * last two arguments.
     */
    public void deliverActivityResult(IBinder binder, String reason, int code) {
        ActivityRecord activityRecord = getActivityClientRecord(binder);
        if (activityRecord != null && activityRecord.activity != null) {
            Object binding = com.pelvorix.vbox.client.install.VirtualCore.mainThread();
            ActivityThread.sendActivityResult.call(binding, binder, reason, code, 0, null);
        }
    }

    /**
     * The provider binder from the service is wrapped with ContentProviderNative.asInterface. A
     * RemoteException yields null.
     */
    public IInterface getContentProvider(int userId, ProviderInfo providerInfo) {
        try {
            IBinder providerBinder = getRemoteActivityManager().getContentProvider(userId, providerInfo);
            return ContentProviderNative.asInterface.call(providerBinder);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A RemoteException propagates to the caller.
     */
    public void setActivityPackage(IBinder token, String packageName) throws RemoteException {
        getRemoteActivityManager().setActivityPackage(token, packageName);
    }

    /**
     * Returns false when the remote call fails.
     */
    public boolean isPackageRunning(String packageName, int userId) {
        try {
            return getRemoteActivityManager().isPackageRunning(packageName, userId);
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Returns -1 when the remote call fails.
     */
    public int checkPermissionForPackage(String packageName, String permission, int userId) {
        try {
            return getRemoteActivityManager().checkPermissionForPackage(packageName, permission, userId);
        } catch (RemoteException e) {
            return -1;
        }
    }

    /**
     * redirectBroadcastIntent rewrites the intent for the given user; a null result means nothing
     * is sent. Sending uses the VirtualCore context.
     */
    public void sendBroadcastAsUser(Intent intent, int userId) {
        Intent newIntent = ComponentUtils.redirectBroadcastIntent(intent, userId);
        if (newIntent != null) {
            com.pelvorix.vbox.client.install.VirtualCore.get().getContext().sendBroadcast(newIntent);
        }
    }

    /**
     * A remote failure is swallowed without any log.
     */
    public void sendPendingResult(EsPendingResultData resultData) {
        try {
            getRemoteActivityManager().sendPendingResult(resultData);
        } catch (RemoteException e) {
        }
    }

    /**
     * Returns the task id that getTaskIdForActivity reports for the sender's target binder, or -1
     * when the sender has no target or the call fails.
     */
    public int getIntentSenderUserId(IntentSender intentSender) {
        IBinder target = PendingIntentData.getTargetFromSender(intentSender);
        if (target != null) {
            return getTaskIdForActivity(target);
        }
        return -1;
    }

    /**
     * Same as getIntentSenderUserId, but reads the target from a PendingIntent.
     */
    public int getPendingIntentUserId(PendingIntent pendingIntent) {
        IBinder target = PendingIntentData.getTargetFromPendingIntent(pendingIntent);
        if (target != null) {
            return getTaskIdForActivity(target);
        }
        return -1;
    }

    /**
     * Failures are printed only.
     */
    public void releaseBinder(IBinder token) {
        try {
            getRemoteActivityManager().releaseBinder(token);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a fixed 0 as the first argument, followed by the start time, action and caller.
     */
    public void scheduleAlarm(long startTime, String action, String caller) {
        try {
            getRemoteActivityManager().scheduleAlarm(0, startTime, action, caller);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The varargs array is forwarded as is; calling with no arguments sends an empty array.
     */
    public void cancelAlarms(long... scanType) {
        try {
            getRemoteActivityManager().cancelAlarms(scanType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls getRemoteActivityManager twice: once for the null check, then again for the actual
     * call.
     */
    public void setCallback(AppCallback callback) {
        try {
            if (getRemoteActivityManager() != null) {
                getRemoteActivityManager().setCallback(callback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps packageName to overriddenName on the service; failures are printed only.
     */
    public void addPackageOverride(String packageName, String overriddenName) {
        try {
            getRemoteActivityManager().addPackageOverride(packageName, overriddenName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the flags, both tokens, the type and the component unchanged.
     */
    public void attachServiceToken(int flags, IBinder token, IBinder attachToken, int type, ComponentName className) {
        try {
            getRemoteActivityManager().attachServiceToken(flags, token, attachToken, type, className);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * connection must be non-null, since asBinder is called on it. The current VirtualClient is
     * passed along with the user id.
     */
    public void unbindServiceConnection(IServiceConnection connection) {
        try {
            getRemoteActivityManager().unbindServiceConnection(LocalUserHandle.myUserId(), VirtualClient.get(), connection.asBinder());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the remote call fails.
     */
    public boolean checkComponentPermission(String permission, ComponentName componentName, int action) {
        try {
            return getRemoteActivityManager().checkComponentPermission(LocalUserHandle.myUserId(), permission, componentName, action);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null or empty package name returns null without a remote call, as does a failed call.
     */
    public String getAppSignature(int processId, String packageName) {
        try {
            if (!TextUtils.isEmpty(packageName)) {
                return getRemoteActivityManager().getAppSignature(0, processId, packageName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null or empty package name skips the remote call.
     */
    public void setAppSignature(int processId, String packageName, String cert) {
        try {
            if (!TextUtils.isEmpty(packageName)) {
                getRemoteActivityManager().setAppSignature(0, processId, packageName, cert);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides in a fixed order: a null permission gives 0, the two cross-user permissions give -1,
     * ACCOUNT_MANAGER gives 0, and uids 0 and 1000 give 0.
     */
    public static int checkPackagePermission(int userId, String permission, int targetPid, int targetUid) {
        if (permission == null) {
            return 0;
        }
        if ("android.permission.INTERACT_ACROSS_USERS".equals(permission) || "android.permission.INTERACT_ACROSS_USERS_FULL".equals(permission)) {
            return -1;
        }
        if ("android.permission.ACCOUNT_MANAGER".equals(permission)) {
            return 0;
        }
        if (targetUid == 0 || targetUid == 1000) {
            return 0;
        }
        // This process's own pid gives 0 only while the current package is that fixed name.
        if (targetPid == Process.myPid() && "com.google.android.gms".equals(VirtualClient.getCurrentPackage())) {
            return 0;
        }
        // Host-uid and 80008 requests are checked against the target's packages; any other uid
        // falls through to -404.
        if (targetUid == Process.myUid() || targetUid == 80008) {
            if (targetPid == Process.myPid()) {
                // A query for this process's own pid is replaced by the binder calling pid, so
                // packages come from the remote caller.
                targetPid = Binder.getCallingPid();
            }
            List<String> packages = getInstance().getPackageNamesForProcess(targetPid);
            // Only the first reported package is checked. If the service reports ["a","b"],
            // PermissionChecker sees "a"; a null or empty list gives -404.
            return (packages == null || packages.isEmpty()) ? -404 : PermissionChecker.getInstance().checkPermission(permission, packages.get(0), userId);
        }
        return -404;
    }

    /**
     * Sends a fixed 0 as the first argument and returns null on failure.
     */
    public ESNotificationRecord enqueueNotification(String pkg, int id, String tag, Notification notification, ComponentName listener, IBinder token) {
        try {
            return getRemoteActivityManager().enqueueNotification(0, pkg, id, tag, notification, listener, token);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the record the service reports for the cancelled notification, or null on failure.
     */
    public ESNotificationRecord cancelNotification(String pkg, int id, String tag) {
        try {
            return getRemoteActivityManager().cancelNotification(0, pkg, id, tag);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cancels every notification of the package; failures are printed only.
     */
    public void cancelAllNotifications(String packageName) {
        try {
            getRemoteActivityManager().cancelAllNotifications(0, packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a fixed 0 as the first argument.
     */
    public void setComponentEnabled(ComponentName component, boolean enabled) {
        try {
            getRemoteActivityManager().setComponentEnabled(0, component, enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * If a local record already shows the intent's component, flag 67108864 is added to the intent
     * in place before launching in this process's user. The source activity is finished only when
     * no such record exists and the source token has a record, whose activity must then be
     * non-null.
     */
    public void bringActivityToFront(IBinder sourceToken, Intent intent, int flag, Intent rawIntent) {
        ActivityRecord record = findActivityRecord(intent.getComponent());
        if (record != null) {
            intent.addFlags(67108864);
        }
        startActivityAsUser(intent, LocalUserHandle.myUserId());
        ActivityRecord current = getActivityClientRecord(sourceToken);
        if (current != null && record == null) {
            current.activity.finish();
        }
    }
}
