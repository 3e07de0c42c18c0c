/*
 * Stores the CMS free day and invite day counts from an enabled payload in the "vip_member" store,
 * and returns null.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.util.PrefStore;

import org.json.JSONException;
import org.json.JSONObject;

public class VipFreeDayManager extends CmsManagerBase {

    private Context context;
    private PrefStore prefs;

    public VipFreeDayManager(Context context) {
        super(CmsKeys.VIP_FREE_DAY);
        this.context = context;

        prefs = new PrefStore(ESApplication.getInstance().getApplicationContext(), "vip_member");
    }

    @Override
    protected CmsData parseData(String data, boolean fromCache) {
        JSONObject json;

        try {
            json = new JSONObject(data);

            boolean enable = json.optBoolean("enable", false);

            if (enable) {

                JSONObject jsonData = json.getJSONObject("datas");
                if (null != jsonData) {

                    int freeday = jsonData.getInt("freeday");
                    // A count of 0 leaves the stored value unchanged.
                    if (freeday != 0) {
                        prefs.put("freeday", freeday);
                    }

                    // freeday is stored before take_invite_day is read. A payload missing
                    // take_invite_day still saves freeday, but a missing freeday throws and saves
                    // neither.
                    int take_invite_day = jsonData.getInt("take_invite_day");
                    if (take_invite_day != 0) {
                        prefs.put("take_invite_day", take_invite_day);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
