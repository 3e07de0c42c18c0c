/*
 * Supplies PrefsManager with starting values. createDefaults ignores its Context and returns a new
 * DefaultValues. That object's applyDefaults puts a typed value for each listed key into the map
 * it is given. The boxed type of each value (Integer, Long, Boolean or String) is what selects the
 * matching getter when the value is passed as the default to PrefStore.get.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;

import java.util.Map;

public class DefaultValuesFactory {

    public static PrefsManager.DefaultsFiller createDefaults(Context context) {
        return new DefaultValues();
    }

    public static class DefaultValues implements PrefsManager.DefaultsFiller {

        @Override
        public void applyDefaults(Map<String, Object> defaults) {
            defaults.put(AppPrefKeys.ADDAPP_DIALOG_SHOW_START, -1L);
            defaults.put(AppPrefKeys.LAUNCH_APP_PACKAGENAME, "");

            defaults.put(AppPrefKeys.LONGCLICK_GUIDE_SHOW_TIMES, 0);
            defaults.put(AppPrefKeys.FEEDBACK_USER_ACTION, "");
            // This is the only key written as a literal rather than through an AppPrefKeys
            // constant. Any code reading it has to repeat this exact string.
            defaults.put("installMode", 32);
            defaults.put(AppPrefKeys.CLOUDRATE_COUNT, 1);
            defaults.put(AppPrefKeys.CLOUDLAUNCH_APP_COUNT, 2);
            defaults.put(AppPrefKeys.RATE_COUNT, 0);
            defaults.put(AppPrefKeys.LAUNCH_HOME_COUNT, 0);
            defaults.put(AppPrefKeys.LAUNCH_DUAL_APP_COUNT, 0);
            defaults.put(AppPrefKeys.HOME_FIRST_LAUNCH_TIME, 0L);
            defaults.put(AppPrefKeys.HAS_SHOW_PROGRESS_GUIDE, false);

            defaults.put(AppPrefKeys.VERSION_CODE, 0);
            defaults.put(AppPrefKeys.LAST_LAUNCH_TIME, -1L);
            defaults.put(AppPrefKeys.LAST_NOTIFY_LATER, -1L);
            defaults.put(AppPrefKeys.HAS_NEW_VERSION, false);

            defaults.put(AppPrefKeys.TOKEN, "");
            defaults.put(AppPrefKeys.SERVER_HOST, "http://127.0.0.1:8080");

            defaults.put(AppPrefKeys.LAST_UPLOAD_CRASH_TIME, 0L);
            // A null value keeps the key present in the map but without a type, so it is read
            // through the getString fallback.
            defaults.put(AppPrefKeys.PENDING_CRASH_PKGS, null);
        }

    }
}
