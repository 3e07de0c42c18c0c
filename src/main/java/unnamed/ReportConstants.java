package unnamed;

/**
 * Event codes of the SDK's reports; logs turns on the logging of API replies (debuggable apps).
 */
public class ReportConstants {
    public static boolean logs = false;
    public static final String CONNECT_START = "connect_start";
    public static final String CONNECTED = "connected";
    public static final String CHANGE_STATE = "change_state";
}
