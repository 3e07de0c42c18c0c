package unnamed;

import android.os.Binder;
import android.os.RemoteException;

/**
 * Stand-in for the VPN tunnel's callback interface (the tunnel runs in the app's process, so
 * there is no AIDL): the service reports state changes and traffic to it.
 */
public interface TrafficMonitor {

    void trafficUpdated(long profileId, long txRate, long rxRate, long txTotal, long rxTotal);

    void trafficPersisted(long profileId) throws RemoteException;

    void stateChanged(int state, String profileName, String msg);

    abstract class Stub extends Binder implements TrafficMonitor {
    }

    interface Listener extends TrafficMonitor {
    }
}
