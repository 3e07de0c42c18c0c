/*
 * Writes the VPN flow control values into the "vpn_magic_private" preferences that CmsVpnConfig
 * reads, from a CMS payload or, through applyDefault, from the built-in defaultConfig. Each
 * numeric field has its own fallback when absent, and all five values go through one editor. The
 * enable flag is not checked, and parseData returns null.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PreferenceSaver;

import org.json.JSONException;
import org.json.JSONObject;

public class VpnFlowControlManager extends CmsManagerBase {

    private Context context;

    /**
     * bind_free_flow is 200, not 0, so once this is stored CmsVpnConfig.refreshConfigs stops
     * applying defaults.
     */
    private String defaultConfig = "{\"name\": \"vpn_flow_control\",\"enable\": true,\"datas\": {\"bind_free_flow\": 200,\"time_out\": 30,\"invite_one_flow\": 200,\"be_invited_flow\": 100,\"get_flow_url\":\"http://picture.app.example/pic/vpn/index.html\"}}";

    public VpnFlowControlManager(Context context) {
        super(CmsKeys.VPN_FLOW_CONTROL);
        this.context = context;
    }

    @Override
    protected CmsData parseData(String data, boolean fromCache) {
        try {
            EsLog.d("cms", "CmsVpnFlowControlManager data is " + data);
            JSONObject json = new JSONObject(data);

            JSONObject jsonData = json.optJSONObject("datas");
            if (null != jsonData) {
                // These fallbacks differ from defaultConfig. A "datas" with no fields stores 1024,
                // 30, 1024, 520 and an empty URL, while defaultConfig gives 200, 30, 200 and 100.
                int bindFreeFlow = jsonData.optInt("bind_free_flow", 1024);
                int timeout = jsonData.optInt("time_out", 30);
                int inviteOneFlow = jsonData.optInt("invite_one_flow", 1024);
                int inviteOtherFlow = jsonData.optInt("be_invited_flow", 520);
                String flowUrl = jsonData.optString("get_flow_url", "");

                SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_magic_private", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("KEY_CMS_VPN_CONTROL_BIND_FREE_FLOW", bindFreeFlow);
                editor.putInt("KEY_CMS_VPN_CONTROL_TIMEOUT", timeout);
                editor.putInt("KEY_CMS_VPN_CONTROL_INVITE_ONE_FLOW", inviteOneFlow);
                editor.putInt("KEY_CMS_VPN_CONTROL_BE_INVITED_FLOW", inviteOtherFlow);
                editor.putString("KEY_CMS_VPN_CONTROL_GET_FLOW_URL", flowUrl);
                PreferenceSaver.apply(editor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void applyDefault() {
        parseData(defaultConfig, false);
    }
}
