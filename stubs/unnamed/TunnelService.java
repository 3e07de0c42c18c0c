package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Stand-in for the VPN tunnel service, the VpnService that would carry the apps' traffic to the
 * proxy server. It opens no tunnel and carries nothing: started, it goes through the states 1 and
 * 2 for the selected profile, shows the tunnel notification (ServiceNotification) and reports the
 * app's own traffic (TrafficStats of its uid) every second to the callbacks on its binder; asked
 * to stop ("com.caltavik.auro.vsdk.CLOSE") or revoked, it goes through 3 and 4.
 */
public class TunnelService extends VpnService implements BaseService.Interface {
    public static final String ACTION_BIND = "com.caltavik.auro.vsdk.SERVICE";

    private final BaseService.Data data = new BaseService.Data();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ServiceNotification notification;
    private ProfileConfig profile;
    private long startTx, startRx, lastTx, lastRx;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopRunner();
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long tx = uidBytes(TrafficStats.getUidTxBytes(getApplicationInfo().uid));
            long rx = uidBytes(TrafficStats.getUidRxBytes(getApplicationInfo().uid));
            for (TrafficMonitor callback : data.binder.callbacks) {
                callback.trafficUpdated(profile.getId(), tx - lastTx, rx - lastRx, tx - startTx, rx - startRx);
            }
            lastTx = tx;
            lastRx = rx;
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public BaseService.Data profile() {
        return data;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("com.caltavik.auro.vsdk.CLOSE");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return ACTION_BIND.equals(intent.getAction()) ? data.binder : super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (data.state == 1 || data.state == 2) {
            return START_NOT_STICKY;
        }
        profile = ProfileStore.INSTANCE.get(NotifierHub.INSTANCE.selected);
        if (profile == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        changeState(1);
        notification = new ServiceNotification(this, profile.getHost(), "vpn_notification_chanel", false);
        startTx = lastTx = uidBytes(TrafficStats.getUidTxBytes(getApplicationInfo().uid));
        startRx = lastRx = uidBytes(TrafficStats.getUidRxBytes(getApplicationInfo().uid));
        changeState(2);
        handler.postDelayed(tick, 1000);
        return START_NOT_STICKY;
    }

    @Override
    public void onRevoke() {
        stopRunner();
    }

    @Override
    public void onDestroy() {
        stopRunner();
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    private void stopRunner() {
        if (data.state != 1 && data.state != 2) {
            return;
        }
        changeState(3);
        handler.removeCallbacks(tick);
        notification.destroy();
        notification = null;
        stopSelf();
        changeState(4);
    }

    private void changeState(int state) {
        data.state = state;
        for (TrafficMonitor callback : data.binder.callbacks) {
            callback.stateChanged(state, String.valueOf(profile.getHost()), "");
        }
    }

    private static long uidBytes(long bytes) {
        return Math.max(bytes, 0);
    }
}
