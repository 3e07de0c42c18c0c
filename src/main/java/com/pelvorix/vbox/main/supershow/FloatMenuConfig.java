package com.pelvorix.vbox.main.supershow;

import android.content.Context;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the super show's floating menu, kept in the "float_menu" preferences.
 */
public class FloatMenuConfig {

    /**
     * Keeps the CMS auto-launch entry under "config" when it is a JSON object; anything else
     * leaves the stored one.
     */
    public void applyConfig(String config) {
        try {
            new JSONObject(config);
        } catch (JSONException e) {
            EsLog.e("FloatMenuConfig", "bad config " + config);
            return;
        }
        ESApplication.getInstance().getSharedPreferences("float_menu", Context.MODE_PRIVATE)
                .edit().putString("config", config).apply();
    }
}
