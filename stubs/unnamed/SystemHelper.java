package unnamed;

/**
 * Stand-in for the VPN tunnel's helper-process control. reset() ends the native proxy processes
 * of a dead tunnel service; the stand-in tunnel runs none, so there is nothing to end.
 */
public class SystemHelper {
    public static final SystemHelper INSTANCE = new SystemHelper();

    public void reset() {
    }
}
