/*
 * Stores the CMS VPN test rule name, upper-cased, under KEY_CMS_VPN_TEST in the
 * "vpn_magic_private" preferences, where CmsVpnConfig.getVpnTestGroup reads it; parseData returns
 * null.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PreferenceSaver;

import org.json.JSONException;
import org.json.JSONObject;

public class VpnTestManager extends CmsManagerBase {

    private Context context;

    public VpnTestManager(Context context) {
        super(CmsKeys.VPN_TEST);
        this.context = context;
    }

    @Override
    protected CmsData parseData(String data, boolean isDefault) {
        try {
            EsLog.d("cms", "CmsVpnPriceSubscriptionAbtestManager data is " + data);
            JSONObject json = new JSONObject(data);
            // Each payload overwrites the group, with no version check. A missing rule name stores
            // an empty string, and getVpnTestGroup then derives a group from the app id.
            String rule_name = json.optString("rule-name", "");

            SharedPreferences preferences = context.getSharedPreferences("vpn_magic_private", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("KEY_CMS_VPN_TEST", rule_name.toUpperCase(Locale.ROOT));
            PreferenceSaver.apply(editor);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
