// Stand-in for the TopOn (AnyThink) SDK, which no registry serves: it loads no ads, and every load
// reports no fill later on the main thread.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void integrationChecking(Context context) {
    }

    public static void init(Context context, String appId, String appKey) {
    }
}
