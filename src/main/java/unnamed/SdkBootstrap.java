package unnamed;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * Sets the SDK up for the app: reply logging follows the app's debuggable flag, and the SDK's
 * calls are allowed from here on (EnvironmentCheck).
 */
public class SdkBootstrap {
    static volatile Application app;

    public static void init(Application application) {
        app = application;
        ReportConstants.logs = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
