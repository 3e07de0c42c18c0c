package unnamed;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The app the tunnel serves, the intent its notification opens, and the stop request the tunnel
 * service listens for ("com.caltavik.auro.vsdk.CLOSE").
 */
public class ServiceConfig {
    public static final ServiceConfig config = new ServiceConfig();

    public Application app;
    public Context context;
    public PendingIntent contentIntent;

    public void init(Application application) {
        app = application;
        context = application;
    }

    public void setNotificationIntent(PendingIntent intent) {
        contentIntent = intent;
    }

    public void stopService() {
        app.sendBroadcast(new Intent("com.caltavik.auro.vsdk.CLOSE").setPackage(app.getPackageName()));
    }
}
