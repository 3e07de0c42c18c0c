/*
 * Applies the CMS vip_control switch from an enabled payload. The last value is kept under
 * "single_multiple" in the "vip_member" store. When a new value flips it from 1 to 0,
 * VipMemberManager resets the unlocked modules, and from 0 to 1 it locks all modules. parseData
 * returns null.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.util.PrefStore;

import org.json.JSONException;
import org.json.JSONObject;

public class VipControlManager extends CmsManagerBase {

    private Context context;
    private PrefStore prefs;
    private String controlKey = "single_multiple";

    public VipControlManager(Context context) {
        super(CmsKeys.VIP_CONTROL);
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
                    int vip_control = jsonData.getInt("vip_control");

                    // -1 means no value was ever stored, so the first payload only records the
                    // mode and calls neither method.
                    int lastControl = (Integer) prefs.get(controlKey, -1);

                    // React only when the control mode switches between 1 and 0.
                    if (lastControl != -1) {
                        if (lastControl == 1 && vip_control == 0) {
                            VipMemberManager.getInstance().resetUnlockedModules();

                        } else if (lastControl == 0 && vip_control == 1) {
                           VipMemberManager.getInstance().lockAllModules();
                        }
                    }

                    // Values other than 0 or 1 are not stored, so the earlier mode stays the
                    // reference: stored 1, then a payload of 2, then 0, still resets.
                    if (vip_control == 1) {
                        prefs.put(controlKey, 1);
                    } else if (vip_control == 0) {
                        prefs.put(controlKey, 0);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
