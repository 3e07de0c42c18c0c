/*
 * Stores the four VPN price test groups, t_a to t_d, that come from the CMS or from the built-in
 * defaultJson, and turns a stored group back into a PriceInfo. parseData writes each group's JSON
 * text under its KEY_CMS_VPN_PRICE_TEST_*_CONFIG key in the "vpn_magic_private" store. It does so
 * only when all four groups are present, and it holds the class lock so
 * CmsVpnConfig.refreshConfigs cannot interleave. CmsVpnConfig reads these keys back and calls
 * parsePriceInfo. applyDefault sends defaultJson down the same path, and parseData always returns
 * null.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.util.PrefStore;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceConfigManager extends CmsManagerBase {
    private Context context;
    private PrefStore prefs;

    /**
     * Groups A, B and C have free_day 0, and D has free_day 7. Once these defaults are stored,
     * refreshConfigs no longer applies them again. D's active_switch of 0 parses to switchOn
     * false.
     */
    private String defaultJson = "{\"name\": \"vpn_price\"," +
            "\"enable\": true," +
            "\"datas\": {" +
            "\"t_a\":{" +
            "\"free_day\":0," +
            "\"productId_1\":\"10371302_month01\"," +
            "\"discount_1\":\"\"," +
            "\"productId_2\":\"10371302_month03\"," +
            "\"discount_2\":\"10\"," +
            "\"productId_3\":\"10371302_year01\"," +
            "\"discount_3\":\"27\"" +
            "}," +
            "\"t_b\":{" +
            "\"free_day\":0," +
            "\"productId_1\":\"b_1_month\"," +
            "\"discount_1\":\"\"," +
            "\"productId_2\":\"b_3_month\"," +
            "\"discount_2\":\"22\"," +
            "\"productId_3\":\"b_1_year\"," +
            "\"discount_3\":\"44\"" +
            "}," +
            "\"t_c\":{" +
            "\"free_day\":0," +
            "\"productId_1\":\"10371302_month01\"," +
            "\"discount_1\":\"\"," +
            "\"productId_2\":\"10371302_month03\"," +
            "\"discount_2\":\"12\"," +
            "\"productId_3\":\"10371302_year01\"," +
            "\"discount_3\":\"38\"" +
            "}," +

            "\"t_d\":{" +
            "\"free_day\":7," +
            "\"active_switch\": 0," +
            "\"active_no\":\"1\"," +
            "\"productId_1\":\"activityprice1_1_month\"," +
            "\"discount_1\":\"50\"," +
            "\"productId_2\":\"activityprice1_1_month\"," +
            "\"discount_2\":\"50\"," +
            "\"productId_3\":\"activityprice1_1_month\"," +
            "\"discount_3\":\"50\"" +
            "}}}";

    /**
     * Parsed form of one group. Fields that parsePriceInfo does not set stay null or 0, and
     * configKey and activeNo start empty.
     */
    public static class PriceInfo {
        public String configKey = "";
        public int freeDay;
        public String productId1;
        public String discount1;
        public String productId2;
        public String discount2;
        public String productId3;
        public String discount3;
        public String activeNo = "";
        public boolean switchOn;
    }

    public PriceConfigManager(Context context) {
        super(CmsKeys.VPN_PRICE);
        this.context = context;

        prefs = new PrefStore(ESApplication.getInstance().getApplicationContext(), "vpn_magic_private");
    }

    @Override
    protected CmsData parseData(String data, boolean fromCache) {
        try {
            EsLog.d("cms", "CmsVpnPriceConfigManager data is " + data);
            JSONObject json = new JSONObject(data);

            // A missing "datas", or one that is not an object, leaves every stored group
            // unchanged.
            JSONObject jsonData = json.optJSONObject("datas");
            if (null != jsonData) {
                JSONObject jsonTA = jsonData.optJSONObject("t_a");
                JSONObject jsonTB = jsonData.optJSONObject("t_b");
                JSONObject jsonTC = jsonData.optJSONObject("t_c");
                JSONObject jsonTD = jsonData.optJSONObject("t_d");

                // All four groups must be present before any is stored. They are stored as one
                // step, so the CMS groups and the defaults (CmsVpnConfig.refreshConfigs) never mix.
                if (null != jsonTA && null != jsonTB && null != jsonTC && null != jsonTD) {
                    synchronized (PriceConfigManager.class) {
                        prefs.put("KEY_CMS_VPN_PRICE_TEST_A_CONFIG", jsonTA.toString());
                        prefs.put("KEY_CMS_VPN_PRICE_TEST_B_CONFIG", jsonTB.toString());
                        prefs.put("KEY_CMS_VPN_PRICE_TEST_C_CONFIG", jsonTC.toString());
                        prefs.put("KEY_CMS_VPN_PRICE_TEST_D_CONFIG", jsonTD.toString());
                    }
                    return null;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static PriceInfo parsePriceInfo(String key, String jsonStr) {
        PriceInfo info = new PriceInfo();
        info.configKey = key;

        try {
            JSONObject jsonTest = new JSONObject(jsonStr);
            // A group without free_day counts as 7 free days, and missing product and discount
            // fields become empty strings. switchOn is true only for an active_switch of exactly
            // 1, so 2 gives false. If jsonStr is not valid JSON, the result has only configKey set
            // and a free day of 0.
            info.freeDay = jsonTest.optInt("free_day", 7);

            info.productId1 = jsonTest.optString("productId_1", "");
            info.discount1 = jsonTest.optString("discount_1", "");
            info.productId2 = jsonTest.optString("productId_2", "");
            info.discount2 = jsonTest.optString("discount_2", "");
            info.productId3 = jsonTest.optString("productId_3", "");
            info.discount3 = jsonTest.optString("discount_3", "");
            info.activeNo = jsonTest.optString("active_no", "");
            info.switchOn = jsonTest.optInt("active_switch", 0) == 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    public void applyDefault() {
        // Goes through the same all-or-nothing store as a CMS payload, so the defaults replace all
        // four stored groups.
        parseData(defaultJson, false);
    }
}
