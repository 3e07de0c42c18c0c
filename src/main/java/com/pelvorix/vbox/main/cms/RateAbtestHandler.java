/*
 * Copies the rate_rule string from a CMS payload into PrefsManager under rate_dialog_abtest. It
 * reads nothing else and returns null.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.util.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 响应CMS模块，rate弹框实验组
 * </p>
 */
public class RateAbtestHandler extends CmsManagerBase {

    private Context context;

    public RateAbtestHandler(Context context) {
        super(CmsKeys.RATE_ABTEST);
        this.context = context;
    }

    @Override
    protected CmsData parseData(String jsonData, boolean isUsingCache) {
        try {
            EsLog.e("cms", "rateAbtest data is == " + jsonData);
            JSONObject jsonObject = new JSONObject(jsonData);

            // optString yields an empty string for a missing key, and the check skips that, so an
            // absent or empty rate_rule keeps the previously stored rule. Malformed JSON is caught
            // and printed.
            String rate_rule = jsonObject.optString("rate_rule");
            if (!TextUtils.isEmpty(rate_rule)) {
                PrefsManager.getInstance().put("rate_dialog_abtest", rate_rule);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
