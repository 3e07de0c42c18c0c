package com.pelvorix.vbox.client.hook.proxies.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;

/**
 * Engine stand-in: reads the clone's service intent that the engine packs into an intent for the
 * stub service. The stand-in starts and binds no clone's service through the stub, so no intent
 * to it carries one.
 */
public class StubIntentParser {
    public static IntentInfo parseBindIntent(Intent intent) {
        return null;
    }

    public static IntentInfo parseStartIntent(Intent intent) {
        return null;
    }

    /**
     * The clone's intent, its extras read with the clone's class loader.
     */
    public static Intent restoreIntent(Intent intent, ClassLoader classLoader) {
        if (intent != null) {
            intent.setExtrasClassLoader(classLoader);
        }
        return intent;
    }

    public static class IntentInfo {
        public int userId;
        public ServiceInfo info;
        public ComponentName component;
        public Intent intent;
    }
}
