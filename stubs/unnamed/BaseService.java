package unnamed;

/**
 * Stand-in for the VPN tunnel's service base: a tunnel service hands out its binder and its state
 * (0 idle, 1 connecting, 2 connected, 3 stopping, 4 stopped).
 */
public class BaseService {

    public interface Interface {
        Data profile();
    }

    public static class Data {
        final ServiceBinder binder = new ServiceBinder();
        int state = 0;

        public ServiceBinder binder() {
            return binder;
        }

        public int state() {
            return state;
        }
    }
}
