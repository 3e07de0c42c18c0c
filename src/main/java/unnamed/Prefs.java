package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The SDK's own values (uid, com, the IP location) in the app's "vsdk" preferences.
 */
public class Prefs {
    private static Application app;
    private static SharedPreferences prefs;

    public static void init(Application application) {
        app = application;
        prefs = application.getSharedPreferences("vsdk", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * Base URL of the VPN API: the "api_host" value, else the manifest's meta-data
     * com.caltavik.auro.vsdk.API_HOST.
     */
    public static String apiHost() {
        String host = null;
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            host = info.metaData == null ? null : info.metaData.getString("com.caltavik.auro.vsdk.API_HOST");
        } catch (PackageManager.NameNotFoundException e) {
            // no manifest value
        }
        return getString("api_host", host);
    }
}
