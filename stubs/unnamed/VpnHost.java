package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the VPN tunnel's service connection: binds a callback to the tunnel service and
 * hands it the service's binder.
 */
public class VpnHost implements ServiceConnection, IBinder.DeathRecipient {

    public interface Callback {
        Context getContext();

        boolean listenForDeath();

        void onServiceConnected(ServiceBinder binder);

        TrafficMonitor getServiceCallback();

        void onServiceDisconnected();

        VpnHost getHost();

        void binderDied();

        final class DefaultImpls {
            private static final Map<Callback, VpnHost> HOSTS = new WeakHashMap<>();

            public static synchronized VpnHost getHost(Callback callback) {
                return HOSTS.computeIfAbsent(callback, VpnHost::new);
            }
        }
    }

    private final Callback callback;
    private boolean bound;
    private ServiceBinder binder;

    public VpnHost(Callback callback) {
        this.callback = callback;
    }

    public synchronized void connect() {
        if (bound) {
            return;
        }
        Context context = callback.getContext();
        Intent intent = new Intent(context, TunnelService.class).setAction(TunnelService.ACTION_BIND);
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public synchronized void disconnect() {
        if (binder != null) {
            binder.unregisterCallback(callback.getServiceCallback());
            if (callback.listenForDeath()) {
                binder.unlinkToDeath(this, 0);
            }
            binder = null;
        }
        if (bound) {
            callback.getContext().unbindService(this);
            bound = false;
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        if (!(service instanceof ServiceBinder)) {
            return;
        }
        binder = (ServiceBinder) service;
        if (callback.listenForDeath()) {
            binder.linkToDeath(this, 0);
        }
        callback.onServiceConnected(binder);
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        binder = null;
        callback.onServiceDisconnected();
    }

    @Override
    public void binderDied() {
        callback.binderDied();
    }
}
