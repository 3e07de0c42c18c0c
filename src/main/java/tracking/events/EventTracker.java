package tracking.events;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydezo.sdk.utils.FireUtils;

/**
 * One-time flags ("this guide was shown", "this step was done"), kept in their own preference
 * file. A flag, once set, stays set. The other names below are the same two calls under the names
 * their callers use.
 */
public class EventTracker {

    private static final String PREFS_NAME = "event_flags";
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The flags of the running application. */
    private static SharedPreferences prefs() {
        Context current = FireUtils.getCurApplication();
        if (current != null && current != appContext) init(current);
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean hasFlag(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void setFlag(String key) {
        prefs().edit().putBoolean(key, true).apply();
    }

    public static boolean isShown(String key) { return hasFlag(key); }
    public static boolean hasShown(String key) { return hasFlag(key); }
    public static boolean isRecorded(String key) { return hasFlag(key); }
    public static boolean hasRecord(String key) { return hasFlag(key); }
    public static boolean hasEvent(String key) { return hasFlag(key); }
    public static boolean hasTracked(String key) { return hasFlag(key); }

    public static void markShown(String key) { setFlag(key); }
    public static void mark(String key) { setFlag(key); }
    public static void record(String key) { setFlag(key); }
    public static void recordEvent(String key) { setFlag(key); }
    public static void track(String key) { setFlag(key); }
    public static void onEvent(String key) { setFlag(key); }
}
