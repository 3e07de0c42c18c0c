package unnamed;

import android.os.Binder;
import android.os.RemoteException;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the VPN tunnel service's binder: the callbacks that the service tells its state
 * changes and traffic.
 */
public class ServiceBinder extends Binder {
    final Set<TrafficMonitor> callbacks = new CopyOnWriteArraySet<>();

    public void registerCallback(TrafficMonitor callback) throws RemoteException {
        callbacks.add(callback);
    }

    public void unregisterCallback(TrafficMonitor callback) {
        callbacks.remove(callback);
    }

    /**
     * Traffic goes to every registered callback, so listening is registering.
     */
    public void startListening(TrafficMonitor callback) {
        callbacks.add(callback);
    }
}
