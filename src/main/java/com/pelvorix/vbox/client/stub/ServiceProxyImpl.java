/*
 * Stands in as the host-side service for services of virtual apps. Start, bind and unbind intents
 * are decoded by StubIntentParser and checked against the process they target. When that process
 * is the current one, they are run against a service record from StubProcessManager; starts meant
 * for other processes are forwarded through VirtualClient. attachProxy registers this stub with
 * the process manager once the client is bound, after which configuration and memory callbacks are
 * passed on to it. A bound service's binder goes back to the caller inside ServiceConnectionProxy,
 * which swaps in an identity-changing binder for registered interface descriptors.
 */
package com.pelvorix.vbox.client.stub;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobService;
import android.app.job.JobServiceEngine;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pelvorix.vbox.R;
import com.pelvorix.vbox.client.VirtualClient;
import com.pelvorix.vbox.client.activity.StubProcessManager;
import com.pelvorix.vbox.client.app.NotificationClickReceiver;
import com.pelvorix.vbox.client.hooks.base.InterfaceBinder;
import com.pelvorix.vbox.client.hook.proxies.service.StubIntentParser;
import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.FieldAccessor;
import com.pelvorix.vbox.interfaces.binder.ServiceConnectionBase;

import java.util.HashMap;
import java.util.Map;

import openref.android.os.ServiceManager;

public class ServiceProxyImpl extends Service {
    /**
     * Stays null until attachProxy registers this stub; the configuration and memory callbacks
     * skip forwarding while it is null.
     */
    private StubProcessManager proxy;
    private VirtualClient virtualClient;

    /**
     * Registers this stub with StubProcessManager at most once per instance, and only after the
     * virtual client reports it is bound.
     */
    private void attachProxy() {
        if (this.virtualClient.isBound() &&
                this.proxy == null) {
            this.proxy = StubProcessManager.get();
            this.proxy.setStubService(this);
        }
    }

    // Wraps the JobService handler callback so exceptions from job messages are logged instead of crashing.
    private void hookJobServiceCallback(Service service) {
        // Reflection reaches the engine's handler. Installing a callback makes the Handler consult
        // it before its own handleMessage, and the instanceof check avoids wrapping an existing
        // wrapper.
        if (Build.VERSION.SDK_INT >= 21 && (service instanceof JobService)) {
            try {
                JobServiceEngine engine = (JobServiceEngine) FieldAccessor.on(service).get("mEngine");
                if (engine != null) {
                    Handler handler = (Handler) FieldAccessor.on(engine).get("mHandler");
                    if (handler != null && !(FieldAccessor.on(handler).get("mCallback") instanceof JobCallbackWrapper)) {
                        JobCallbackWrapper wrapper = new JobCallbackWrapper(handler);
                        FieldAccessor.on(handler).set("mCallback", wrapper);
                    }
                }
            } catch (Exception e) {
                EsLog.d("Jobservice", " Jobservice error:" + e);
            }
        }
    }


    // Puts this service into the foreground with a silent notification through the hooked activity manager.
    private void showKeepAliveNotification(boolean z) {
        // Nothing happens before API 26, where notification channels do not exist, or when z is
        // false.
        if (z && Build.VERSION.SDK_INT >= 26) {
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), HiddenForeNotification.CHANNEL_ID);
            builder.setSmallIcon(R.drawable.ic_status_logo);
            builder.setContentTitle(getResources().getString(R.string.hiddentitle));
            builder.setContentText(getResources().getString(R.string.shouldkeep));
            // Importance 2 is IMPORTANCE_LOW, and vibration and sound are cleared so the
            // notification stays silent.
            NotificationChannel notificationChannel = new NotificationChannel(HiddenForeNotification.CHANNEL_ID, HiddenForeNotification.CHANNEL_NAME, 2);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(null);
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder.setContentIntent(PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationClickReceiver.class), 0));
            // The foreground call goes through the underlying activity manager interface, which is
            // reachable only when the cached activity binder is an InterfaceBinder.
            IBinder iBinder = ServiceManager.sCache.get().get("activity");
            if (iBinder instanceof InterfaceBinder) {
                IInterface iInterface = ((InterfaceBinder) iBinder).getBaseInterface();
                if (iInterface != null) {
                    try {
                        // mClassName and mToken are private Service fields read by reflection; any
                        // failure is swallowed and the service stays in the background.
                        String componentName = (String) FieldAccessor.on(this).get("mClassName");
                        IBinder iBinder2 = (IBinder) FieldAccessor.on(this).get("mToken");
                        FieldAccessor.on(iInterface).call("setServiceForeground",
                                new Object[]{new ComponentName(this, componentName), iBinder2, Integer.valueOf(2781),
                                builder.build(), Integer.valueOf(0)});
                    } catch (Exception unused) {
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder is returned for a null or unparsable intent, a failed process check, or a
        // target process other than this one.
        if (intent == null) {
            return null;
        }
        StubIntentParser.IntentInfo intentInfo = StubIntentParser.parseBindIntent(intent);
        if (intentInfo == null) {
            return null;
        }
        // The stub stops itself when the target does not belong in this process.
        if (!this.virtualClient.checkServiceProcess(this, intentInfo.userId, VirtualCore.hostUid, intentInfo.info.packageName, intentInfo.info.processName)) {
            stopSelf();
            return null;
        }
        attachProxy();
        if (TextUtils.equals(intentInfo.info.processName, VirtualClient.getCurrentProcessName())) {
            // The record holds the virtual service instance, which is created on first use and
            // reused by later binds and starts for the same component.
            StubProcessManager.CountryDistance record = this.proxy.getRecord(intentInfo.component, true);
            if (!record.isCreated()) {
                try {
                    record.setService(this.virtualClient.createService(intentInfo.component, intentInfo.info, record));
                } catch (Exception e) {
                    // a failed creation is handled by the check below
                }
            }
            if (!record.isCreated()) {
                return null;
            }
            hookJobServiceCallback(record.getService());
            // Switching the extras class loader to the virtual service's loader lets app-defined
            // Parcelable extras unmarshal.
            intentInfo.intent.setExtrasClassLoader(record.getService().getClassLoader());
            IBinder iBinder2 = record.bind(intent.getType(), intentInfo.intent);
            record.increaseBindCount();
            // The caller gets the connection proxy's binder, which carries the component name and
            // the possibly wrapped service binder.
            return new ServiceConnectionProxy(intentInfo.component, iBinder2).asBinder();
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (this.proxy != null) {
            this.proxy.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.virtualClient = VirtualClient.get();
        synchronized (this.virtualClient) {
            attachProxy();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering comes before the exit check because System.exit(0) ends the stub process
        // when VirtualClient asks for it.
        super.onDestroy();
        if (this.proxy != null) {
            this.proxy.setStubService(null);
        }
        if (VirtualClient.shouldExitProcess()) {
            System.exit(0);
        }
    }

    @Override
    public void onLowMemory() {
        if (this.proxy != null) {
            this.proxy.onLowMemory();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // 2 is START_NOT_STICKY, so the system does not recreate ignored or failed starts.
            return 2;
        }
        StubIntentParser.IntentInfo intentInfo = StubIntentParser.parseStartIntent(intent);
        if (intentInfo == null) {
            return 2;
        }
        try {
            if (!this.virtualClient.checkServiceProcess(this, intentInfo.userId, VirtualCore.hostUid, intentInfo.info.packageName, intentInfo.info.processName)) {
                this.virtualClient.forwardStartService(this, intentInfo.userId, intentInfo.intent);
                stopSelf();
                return 2;
            }

            String action = intentInfo.intent != null ? intentInfo.intent.getAction() : null;
            // Actions beginning with the chimera prefix are dropped and never reach a virtual
            // service.
            if (action == null || !action.startsWith("com.google.android.chimera")) {
                attachProxy();
                if (TextUtils.equals(intentInfo.info.processName, VirtualClient.getCurrentProcessName())) {
                    StubProcessManager.CountryDistance record = this.proxy.getRecord(intentInfo.component, true);
                    if (!record.isCreated()) {
                        record.setService(this.virtualClient.createService(intentInfo.component, intentInfo.info, record));
                    }
                    if (record.isCreated()) {
                        record.setStarted(true);
                        // The virtual service is given the record's own start id rather than the
                        // host's startId.
                        record.increaseStartId();
                        flags = record.getService().onStartCommand(StubIntentParser.restoreIntent(intentInfo.intent, record.getService().getClassLoader()), flags, record.getStartId());
                        // START_STICKY (1) is reported as START_REDELIVER_INTENT (3). A sticky
                        // restart would bring a null intent, which this method discards, while
                        // redelivery keeps the original one; other results pass through unchanged.
                        return flags == 1 ? 3 : flags;
                    }
                } else {
                    this.virtualClient.forwardStartService(this, intentInfo.userId, intentInfo.intent);
                }
            } else {
                return 2;
            }
        } catch (Exception e) {
        } catch (Error e2) {
        }
        // Exceptions and Errors from creating or running the virtual service are swallowed and end
        // here as START_NOT_STICKY.
        return 2;
    }

    @Override
    public void onTrimMemory(int level) {
        if (this.proxy != null) {
            this.proxy.onTrimMemory(level);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding is forwarded only when the client is bound and the intent parses; returning
        // false means onRebind is not requested.
        if (this.virtualClient.isBound() &&
                intent != null) {
            StubIntentParser.IntentInfo intentInfo = StubIntentParser.parseBindIntent(intent);
            if (intentInfo != null) {
                StubProcessManager.get().onUnbind(intent.getType(), intentInfo.component, intentInfo.intent);
            }
        }
        return false;
    }

    /**
     * Calls the handler's own handleMessage inside a try and returns true. The Handler therefore
     * does not run it again, and each message is processed once with its exceptions logged.
     */
    private static class JobCallbackWrapper implements Handler.Callback {
        private Handler target;

        public JobCallbackWrapper(Handler handler) {
            this.target = handler;
        }

        @Override
        public boolean handleMessage(Message message) {
            // Returning false lets the Handler fall back to its normal handling.
            if (this.target == null) {
                return false;
            }
            try {
                this.target.handleMessage(message);
                return true;
            } catch (Exception e) {
                EsLog.d("Jobservice", " callback error:" + e);
                return true;
            }
        }
    }

    private interface BinderWrapperFactory {
        Binder wrap(Binder binder);
    }

    // Runs every incoming transaction under the given uid and this process's pid.
    private static class CallingIdentityBinder extends Binder {
        private Binder delegate;
        private long identity;

        public CallingIdentityBinder(int uid, Binder delegate) {
            // Packs uid into the high 32 bits and pid into the low 32, the layout of Binder
            // identity tokens; for example, uid 1000 with pid 4321 gives (1000 << 32) | 4321.
            this.identity = ((long) uid) << 32 | ((long) Process.myPid());
            this.delegate = delegate;
        }

        @Override
        public void attachInterface(IInterface owner, String descriptor) {
            this.delegate.attachInterface(owner, descriptor);
        }

        @Override
        public String getInterfaceDescriptor() {
            return this.delegate.getInterfaceDescriptor();
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The real caller's token is saved first and restored in finally, so the substituted
            // identity lasts only for this transaction, even if the delegate throws.
            long identity = clearCallingIdentity();
            try {
                restoreCallingIdentity(this.identity);
                // transact on a local Binder runs the delegate's onTransact on this thread, so
                // calling-uid checks inside it see the substituted uid.
                return this.delegate.transact(code, data, reply, flags);
            } finally {
                restoreCallingIdentity(identity);
            }
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return this.delegate.queryLocalInterface(descriptor);
        }
    }

    private static class ServiceConnectionProxy extends ServiceConnectionBase {
        private static Map<String, BinderWrapperFactory> binderWrappers = new HashMap<>();
        private IBinder binder;
        private ComponentName componentName;

        static {
            registerBinderWrappers();
        }

        public ServiceConnectionProxy(ComponentName componentName, IBinder binder) {
            super();
            this.componentName = componentName;
            // Only local Binder objects are matched by descriptor; remote proxies and null are
            // stored unchanged.
            if (binder instanceof Binder) {
                BinderWrapperFactory binderWrapperFactory = binderWrappers.get(((Binder) binder).getInterfaceDescriptor());
                if (binderWrapperFactory != null) {
                    this.binder = binderWrapperFactory.wrap((Binder) binder);
                } else {
                    this.binder = binder;
                }
            } else {
                this.binder = binder;
            }
        }

        private static void registerBinderWrappers() {
            binderWrappers.put("android.accounts.IAccountAuthenticator", new BinderWrapperFactory() {
                @Override
                public Binder wrap(Binder binder) {
                    // Account authenticator binders see uid 1000, the system uid, as their caller.
                    return new CallingIdentityBinder(1000, binder);
                }
            });
        }

        @Override
        public ComponentName getServiceComponent() {
            return this.componentName;
        }

        @Override
        public IBinder getBinder() {
            return this.binder;
        }
    }
}
