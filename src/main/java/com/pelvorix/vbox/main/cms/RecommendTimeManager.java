/*
 * Reads show_time from the "datas" object of the CMS recommend payload and stores it through
 * PrefsManager as "show_recommend_time"; parseData always returns null.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.vbox.main.util.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendTimeManager extends CmsManagerBase {

    private Context context;

    public RecommendTimeManager(Context context) {
        super(CmsKeys.RECOMMEND);
        this.context = context;
    }

    @Override
    protected CmsData parseData(String data, boolean isLocalSource) {
        JSONObject json;
        try {
            // Empty or null data is skipped, and "enable" is never checked.
            if (!TextUtils.isEmpty(data)) {
                json = new JSONObject(data);
                JSONObject jsonData = json.getJSONObject("datas");
                if (null != jsonData) {
                    // -1 marks a missing or non-numeric show_time, and the stored time is then
                    // left alone; a value of 0 is still stored.
                    int show_time = jsonData.optInt("show_time", -1);

                    if (show_time != -1) {
                        PrefsManager.getInstance().putInt("show_recommend_time", show_time);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
