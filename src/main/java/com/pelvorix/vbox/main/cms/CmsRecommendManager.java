/*
 * Copies recommend timing values from the config into RecommendManager and PrefsManager, returning
 * no CmsData.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.vbox.main.home.control.RecommendManager;
import com.pelvorix.vbox.main.util.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsRecommendManager extends CmsManagerBase {
    private Context    context;

    public CmsRecommendManager(Context context) {
	    super(CmsKeys.WHATSAPP_RECOMMEND);
	    this.context = context;

    }

    @Override
    protected CmsData parseData(String cate, boolean isDefault) {
	    try {
	        if (!TextUtils.isEmpty(cate)) {
	            JSONObject rootObj = new JSONObject(cate);
	            // A missing "datas" throws, so nothing is applied.
	            JSONObject datasObj = rootObj.getJSONObject("datas");
	            if (datasObj != null) {
		            // -1 marks an absent field, so a config value of exactly -1 is also ignored.
		            // For example, {"datas":{"interval":6}} sets only the interval, to 6 hours,
		            // and leaves the count and "show_recommend_time" as they were.
		            int interval = datasObj.optInt("interval", -1);
		            int mostCount = datasObj.optInt("most_count", -1);
		            int showCount = datasObj.optInt("time", -1);
                    if (interval != -1) {
			            RecommendManager.getInstance().setIntervalHours(interval);
                    }

                    if (mostCount != -1) {
			            RecommendManager.getInstance().setMostCount(mostCount);
                    }
                    if (showCount != -1) {
			            PrefsManager.getInstance().putInt("show_recommend_time", showCount);
                    }
	            }
	        }
        } catch (JSONException e) {
	        e.printStackTrace();
	    }
        return null;
    }

}
