package com.pelvorix.vbox.main.supershow;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.util.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the super show's floating menu.
 */
public class FloatMenuConfig {

    /**
     * Keeps the CMS auto-launch entry as "float_menu_config" when it is a JSON object; anything
     * else leaves the stored one.
     */
    public void applyConfig(String config) {
        try {
            new JSONObject(config);
        } catch (JSONException e) {
            EsLog.e("FloatMenuConfig", "bad config " + config);
            return;
        }
        PrefsManager.getInstance().putString("float_menu_config", config);
    }
}
