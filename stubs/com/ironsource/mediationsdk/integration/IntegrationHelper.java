// Stand-in for the IronSource mediation SDK, which no registry serves: it loads no ads, and every
// load reports no fill later on the main thread.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.i("IronSource", "stand-in: no ad network adapters to validate");
    }
}
