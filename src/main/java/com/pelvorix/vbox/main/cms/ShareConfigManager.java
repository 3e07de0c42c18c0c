/*
 * Copies the CMS cloud share settings (app start count, time interval and pop-up count) from an
 * enabled payload into PrefsManager, then returns null.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.util.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareConfigManager extends CmsManagerBase {

    private Context context;

    public ShareConfigManager(Context context) {
        super(CmsKeys.CLOUD_SHARE);
        this.context = context;
    }

    @Override
    protected CmsData parseData(String data, boolean isLocalSource) {
        JSONObject json;
        try {
            json = new JSONObject(data);
            // Without a default, optBoolean gives false for a missing "enable", so nothing is
            // stored.
            boolean enable = json.optBoolean("enable");
            if (enable) {
                JSONObject jsonData = json.getJSONObject("datas");
                if (null != jsonData) {
                    EsLog.d("share", jsonData.toString());
                    // All three values are read before any is stored, so a missing or non-numeric
                    // one makes getInt throw and none is written. show_pop_num ends up under
                    // "cloudShareCount".
                    int appStartNum = jsonData.getInt("app_start_num");
                    int timeInterval = jsonData.getInt("time_interval");
                    int showPopNum = jsonData.getInt("show_pop_num");
                    PrefsManager.getInstance().putInt("cloudShareCount",showPopNum);
                    PrefsManager.getInstance().putInt("cloudSharelaunchAppCount",appStartNum);
                    PrefsManager.getInstance().putInt("cloudShareTimeInterval",timeInterval);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
