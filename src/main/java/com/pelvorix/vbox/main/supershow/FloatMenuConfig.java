package com.pelvorix.vbox.main.supershow;

import com.bellevo.ui.statistics.ReportService;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.util.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the super show's floating menu: the CMS entry and the floating-view switch, which
 * the clone's launch reads ("flotview_switch").
 */
public class FloatMenuConfig {

    public void enableFloatView() {
        PrefsManager.getInstance().putBoolean("flotview_switch", true);
    }

    public void disableFloatView() {
        PrefsManager.getInstance().putBoolean("flotview_switch", false);
    }

    /**
     * The floating menu is showing in a clone: reported with the CMS entry it follows.
     */
    public void show() {
        ReportService.reportEvent("float_menu_show", PrefsManager.getInstance().getString("float_menu_config", ""));
    }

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
