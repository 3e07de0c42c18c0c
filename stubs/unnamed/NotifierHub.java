package unnamed;

/**
 * Stand-in for the VPN tunnel's profile switch: the id of the profile the tunnel service runs.
 */
public class NotifierHub {
    public static final NotifierHub INSTANCE = new NotifierHub();

    volatile long selected;

    public void select(long profileId) {
        selected = profileId;
    }
}
