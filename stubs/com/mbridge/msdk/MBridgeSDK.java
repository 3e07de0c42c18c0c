// Stand-in for the Mintegral SDK, which no registry serves: it loads no ads, and every load reports
// no fill later on the main thread.
package com.mbridge.msdk;

import android.content.Context;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    /** Fails when the app id or key is missing, else succeeds: there is nothing else to set up. */
    public void init(Map<String, String> config, Context context, SDKInitStatusListener listener) {
        String appId = config.get("appId");
        String appKey = config.get("appKey");
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            listener.onInitFail();
        } else {
            listener.onInitSuccess();
        }
    }
}
