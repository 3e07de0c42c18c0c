/*
 * Applies the rate-prompt strategy from a CMS payload to PrefsManager: the prompt count, launch
 * count and time interval, plus a test number that resets the rate counters when it changes.
 * parseData delegates to dispatchData and only prints a JSONException, so a payload that fails to
 * parse changes nothing, and the method returns null.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.util.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 响应CMS模块，rate响应策略，如弹框出现频次等
 * </p>
 */
public class RateStrategyHandler extends CmsManagerBase {
    Context context;



    public RateStrategyHandler(Context context) {
        super(CmsKeys.RATE_STRATEGY);
        this.context = context;
    }
    private void dispatchData(String jsonData) throws JSONException {
        JSONObject jb = new JSONObject(jsonData);
        if(jb.optBoolean("enable",false)){
            JSONObject data = jb.getJSONObject("datas");
            if (data != null) {
                // All four getInt reads happen before any put, so a single missing or non-numeric
                // field aborts with nothing written.
                int cloudAppStartNum = data.getInt("app_start_num");
                int cloudTimeInterval = data.getInt("time_interval");
                int cloudrateCount = data.getInt("rate_pop_num");
                int currentTest = data.getInt("currentTest");
                PrefsManager.getInstance().put("cloudrateCount",cloudrateCount);
                PrefsManager.getInstance().put("cloudlaunchAppCount",cloudAppStartNum);
                PrefsManager.getInstance().put("cloudTimeInterval",cloudTimeInterval);
                int isCurrentTestChanged = PrefsManager.getInstance().getInt("rate_show_opportunity",0);
                // rate_show_opportunity holds the last applied currentTest. With nothing stored
                // (0) and the default currentTest of 1, the first run stores 1 and zeroes the
                // interval start time, launch count and rate count. Later payloads with 1 leave
                // those untouched, while a payload with 2 resets them again.
                if (isCurrentTestChanged != currentTest) {
                    EsLog.e("CmsRateStrategy", "currentTest is chanage and rate show reset");
                    PrefsManager.getInstance().put("rate_show_opportunity",currentTest);
                    PrefsManager.getInstance().put("cloudTimeInterval_startTime",0L);
                    PrefsManager.getInstance().put("launchDualAppCount",0);
                    PrefsManager.getInstance().put("rateCount",0);
                }
            }
        }
    }

    @Override
    protected CmsData parseData(String jsonData, boolean isUsingCache) {
        try {
            dispatchData(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
