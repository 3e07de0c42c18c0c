package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The traffic left (bytes) and the latest expiry (elapsed-realtime ms) from the user's packets,
 * and the notification's title and content format, in the "vsdk" preferences.
 */
public class TrafficStore {
    private final SharedPreferences prefs;

    private TrafficStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("vsdk", Context.MODE_PRIVATE);
    }

    public static TrafficStore getInstance(Context context) {
        return new TrafficStore(context);
    }

    public void saveTraffic(long traffic) {
        prefs.edit().putLong("data_value", traffic).apply();
    }

    public void saveExpireTime(long time) {
        prefs.edit().putLong("data_time", time).apply();
    }

    public long getDataValue() {
        return prefs.getLong("data_value", 0L);
    }

    public long getDataTime() {
        return prefs.getLong("data_time", 0L);
    }

    public void setNotificationName(String name) {
        prefs.edit().putString("notification_name", name).apply();
    }

    public void setNotificationString(String format) {
        prefs.edit().putString("notification_string", format).apply();
    }

    public String getTitle() {
        return prefs.getString("notification_name", "");
    }

    /**
     * A format with three %s: download rate, upload rate, traffic left; "" for the default.
     */
    public String getContentFormat() {
        return prefs.getString("notification_string", "");
    }
}
