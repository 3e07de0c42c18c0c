/*
 * Each call has a default body, so a Stub subclass overrides only the calls it answers. The
 * defaults ignore their arguments, except getIntentUserId, which hands back userId, and
 * getPendingIntentForPackage, which hands back orig.
 */
package com.pelvorix.vbox.interfaces;

import android.app.IServiceConnection;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.pelvorix.vbox.client.VirtualClient;
import com.pelvorix.vbox.parcel.ESNotificationRecord;
import com.pelvorix.vbox.parcel.ESProcessInfo;
import com.pelvorix.vbox.parcel.EsApkTaskInfo;
import com.pelvorix.vbox.parcel.EsPendingIntentData;
import com.pelvorix.vbox.parcel.EsPendingResultData;
import com.pelvorix.vbox.parcel.EsVbParceledListSlice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Engine stand-in: the engine's activity-manager service as ActivityManagerClient calls it. The
 * stand-in runs no clone's activities, services, providers, alarms or notifications in the app's
 * processes, so each call answers here as for an engine that hosts none of them (no record, no
 * binder, nothing running); VirtualActivityManagerService does the calls the app's own jobs make.
 */
public interface IVirtualActivityManager extends IInterface {
    String DESCRIPTOR = "com.pelvorix.vbox.interfaces.IVirtualActivityManager";

    default int startActivity(Intent intent, ActivityInfo info, IBinder resultTo, Bundle options, String resultWho, int requestCode, int userId) throws RemoteException { return -1; }
    default int startActivities(Intent[] intents, String[] resolvedTypes, IBinder resultTo, Bundle options, int userId) throws RemoteException { return -1; }
    default EsApkTaskInfo getTaskInfo(int taskId) throws RemoteException { return null; }
    default String getCallingPackage(int userId, IBinder token) throws RemoteException { return null; }
    default String getPackageForToken(int userId, IBinder token) throws RemoteException { return null; }
    default EsPendingIntentData getPendingIntentData(IBinder token) throws RemoteException { return null; }
    default String getPackageForBinder(IBinder token) throws RemoteException { return null; }
    default int getTaskIdForActivity(IBinder token) throws RemoteException { return -1; }
    default boolean isActivityValid(IBinder token) throws RemoteException { return false; }
    default boolean onActivityDestroyed(int userId, IBinder token) throws RemoteException { return false; }
    default boolean finishActivity(int userId, IBinder token) throws RemoteException { return false; }
    default void releaseActivity(IBinder token) throws RemoteException { }
    default String getActivityTag(IBinder token) throws RemoteException { return null; }
    default void onActivityCreated(ComponentName who, ComponentName caller, IBinder token, Intent intent, String tag, int callingAid, int userId, int callerPid) throws RemoteException { }
    default void onActivityResumed(int userId, IBinder token) throws RemoteException { }
    default void setActivityPackage(IBinder token, String packageName) throws RemoteException { }
    default ComponentName getCallingActivity(int userId, IBinder token) throws RemoteException { return null; }
    default ComponentName getActivityForToken(int userId, IBinder token) throws RemoteException { return null; }
    default boolean isUserRunning(int userId) throws RemoteException { return false; }
    default void notifyTaskChanges() throws RemoteException { }
    default EsVbParceledListSlice getTasks(int maxNum, int flags, int userId) throws RemoteException { return new EsVbParceledListSlice(new ArrayList<>()); }
    default List<ESProcessInfo> getProcessList() throws RemoteException { return new ArrayList<>(); }
    default int getRunningProcessCount() throws RemoteException { return 0; }
    default int getUidForPid(int pid) throws RemoteException { return -1; }
    default int getProcessRecord(int pid, int appId) throws RemoteException { return 0; }
    default String getProcessName(int pid) throws RemoteException { return null; }
    default String getPackageForPid(int pid) throws RemoteException { return null; }
    default List<String> getPackageNamesForProcess(int pid) throws RemoteException { return Collections.emptyList(); }
    default List<String> getPackagesForUid(int uid) throws RemoteException { return Collections.emptyList(); }
    default EsVbParceledListSlice getRunningServices(int userId, int maxNum) throws RemoteException { return new EsVbParceledListSlice(new ArrayList<>()); }
    default EsVbParceledListSlice getRunningAppProcesses() throws RemoteException { return new EsVbParceledListSlice(new ArrayList<>()); }
    default void cleanUpProcesses() throws RemoteException { }
    default void refreshProcesses() throws RemoteException { }
    default void killBackgroundProcesses(String packageName, int userId) throws RemoteException { }
    default void stopPackageProcesses(String packageName, int userId) throws RemoteException { }
    default boolean isPackageRunning(String packageName, int userId) throws RemoteException { return false; }
    default boolean isAppInstalled(String packageName) throws RemoteException { return false; }
    default void notifyPackageChanged(String action, String packageName, int userId) throws RemoteException { }
    default void registerProcessObserver(ProcessObserver observer) throws RemoteException { }
    default void unregisterProcessObserver(ProcessObserver observer) throws RemoteException { }
    default void setAllowedPackages(List<String> packages) throws RemoteException { }
    default void setCallback(AppCallback callback) throws RemoteException { }
    default void addPackageOverride(String packageName, String overriddenName) throws RemoteException { }
    default ComponentName resolveIntentComponent(IBinder caller, Intent intent, String type, int flags) throws RemoteException { return null; }
    default int getIntentUserId(IBinder caller, Intent intent, String type, int userId) throws RemoteException { return userId; }
    default int bindService(IBinder caller, IBinder token, Intent service, String resolvedType, IServiceConnection connection, int flags, int userId) throws RemoteException { return 0; }
    default boolean unbindService(IServiceConnection connection, int userId) throws RemoteException { return false; }
    default void unbindServiceConnection(int userId, VirtualClient client, IBinder connection) throws RemoteException { }
    default void unbindFinished(IBinder token, Intent service, boolean doRebind, int userId) throws RemoteException { }
    default void publishService(IBinder token, String data, int caller) throws RemoteException { }
    default IBinder peekService(Intent intent, String resolvedType, int userId) throws RemoteException { return null; }
    default IBinder getServiceForComponent(int caller, ComponentName name) throws RemoteException { return null; }
    default boolean stopServiceToken(ComponentName className, IBinder token, int startId, int userId) throws RemoteException { return false; }
    default void setServiceForeground(ComponentName className, IBinder token, int id, Notification notification, boolean removeNotification, int userId) throws RemoteException { }
    default void setServiceFlags(IBinder token, int startId, int flags, int startArgs, int userId) throws RemoteException { }
    default void setServiceToken(IBinder token, Intent service, IBinder callToken, int userId) throws RemoteException { }
    default void attachServiceToken(int flags, IBinder token, IBinder attachToken, int type, ComponentName className) throws RemoteException { }
    default IBinder getContentProvider(int userId, ProviderInfo providerInfo) throws RemoteException { return null; }
    default PendingIntent getPendingIntentForPackage(int userId, String action, int callingId, String packageName, String resultWho, int requestCode, PendingIntent orig) throws RemoteException { return orig; }
    default void sendPendingResult(EsPendingResultData resultData) throws RemoteException { }
    default void releaseBinder(IBinder token) throws RemoteException { }
    default void scheduleAlarm(int userId, long startTime, String action, String caller) throws RemoteException { }
    default void cancelAlarms(long[] scanType) throws RemoteException { }
    default int checkPermissionForPackage(String packageName, String permission, int userId) throws RemoteException { return -1; }
    default boolean checkComponentPermission(int userId, String permission, ComponentName componentName, int action) throws RemoteException { return false; }
    default String getAppSignature(int userId, int processId, String packageName) throws RemoteException { return null; }
    default void setAppSignature(int userId, int processId, String packageName, String cert) throws RemoteException { }
    default ESNotificationRecord enqueueNotification(int userId, String pkg, int id, String tag, Notification notification, ComponentName listener, IBinder token) throws RemoteException { return null; }
    default ESNotificationRecord cancelNotification(int userId, String pkg, int id, String tag) throws RemoteException { return null; }
    default void cancelAllNotifications(int userId, String packageName) throws RemoteException { }
    default void setComponentEnabled(int userId, ComponentName component, boolean enabled) throws RemoteException { }

    /**
     * The service side. It lives in the app's own process, so asInterface hands back the service
     * object itself.
     */
    abstract class Stub extends Binder implements IVirtualActivityManager {
        /**
         * No onTransact is defined here, so a call that comes over the binder from another process
         * reaches none of these methods. An AIDL-generated Stub, by contrast, unpacks each
         * incoming call and dispatches it.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process has no local interface, so this stub returns null for it,
         * unlike an AIDL-generated Stub, which wraps such a binder in a proxy.
         */
        public static IVirtualActivityManager asInterface(IBinder binder) {
            return binder == null ? null : (IVirtualActivityManager) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
