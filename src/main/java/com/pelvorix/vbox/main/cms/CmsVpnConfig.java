/*
 * Static read access to CMS VPN and private box settings in the "vpn_magic_private" store, which
 * several CMS managers fill. Getters fall back to 0, empty strings or empty lists when a key is
 * absent. getVpnTestGroup and getPriceInfo turn a test group letter into the matching price
 * config. refreshConfigs checks each setting and, where one is still empty or zero, has the
 * responsible manager apply or fetch its default.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.util.PrefStore;

import java.util.ArrayList;
import java.util.List;

import com.pelvorix.vbox.main.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class CmsVpnConfig {

    /**
     * Created when the class is first loaded, so ESApplication must already have its instance by
     * then.
     */
    private static PrefStore prefs = new PrefStore(ESApplication.getInstance().getApplicationContext(), "vpn_magic_private");

    public static String getVpnTestGroup() {
        String current = (String) prefs.get("KEY_CMS_VPN_TEST", "");
        if (TextUtils.isEmpty(current)) {
            {
                // Without a stored group, derive one from the third character of the id.
                String keyStr = String.valueOf(CommonUtils.getAppIdentifier(ESApplication.getInstance().getApplicationContext()).charAt(2));
                // The id needs at least three characters. A third character of 'K' gives "A", 'k'
                // gives "B", and 'V' or '7' gives "C". The derived group is not stored, so it is
                // worked out again on every call.
                if ("ABCDEFGHIJKLMNOPQRSTU".contains(keyStr)) {
                    return "A";
                } else if ("abcdefghijklmnopqrstu".contains(keyStr)) {
                    return "B";
                }

                return "C";
            }
        }

        return current;
    }

    public static int getBindFreeFlow() {
        // The cast unboxes, so the stored value must be an Integer, as VpnFlowControlManager
        // writes with putInt; 0 means not set.
        return (int) prefs.get("KEY_CMS_VPN_CONTROL_BIND_FREE_FLOW", 0);
    }

    public static int getInviteOneFlow() {
        return (int) prefs.get("KEY_CMS_VPN_CONTROL_INVITE_ONE_FLOW", 0);
    }

    public static int getBeInvitedFlow() {
        return (int) prefs.get("KEY_CMS_VPN_CONTROL_BE_INVITED_FLOW", 0);
    }

    public static int getTimeout() {
        return (int) prefs.get("KEY_CMS_VPN_CONTROL_TIMEOUT", 0);
    }

    public static String getFlowUrl() {
        return (String) prefs.get("KEY_CMS_VPN_CONTROL_GET_FLOW_URL", "");
    }

    public static String getMagicStickerUrl()
    {
        return (String) prefs.get("KEY_CMS_MAGIC_STICKER_URL", "");
    }

    /**
     * Any group other than A or B, case ignored, reads the C config: "a" reads the A key, while
     * "D" reads the C key because D has its own getter. An empty stored value makes parsePriceInfo
     * return a PriceInfo with only configKey set.
     */
    public static PriceConfigManager.PriceInfo getPriceInfo(String vpnTestGroup) {
        String cmsKey = "";
        if (vpnTestGroup.equalsIgnoreCase("A")) {
            cmsKey = "KEY_CMS_VPN_PRICE_TEST_A_CONFIG";
        } else if (vpnTestGroup.equalsIgnoreCase("B")) {
            cmsKey = "KEY_CMS_VPN_PRICE_TEST_B_CONFIG";
        } else {
            cmsKey = "KEY_CMS_VPN_PRICE_TEST_C_CONFIG";
        }

        return PriceConfigManager.parsePriceInfo(cmsKey, (String) prefs.get(cmsKey, ""));
    }

    public static PriceConfigManager.PriceInfo getPriceInfoD() {
        String cmsKey = "KEY_CMS_VPN_PRICE_TEST_D_CONFIG";
        String value = (String) prefs.get(cmsKey, "");
        // Unlike getPriceInfo, a missing D config returns null, which refreshConfigs treats as a
        // reason to apply defaults.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return PriceConfigManager.parsePriceInfo(cmsKey, value);
    }

    /**
     * Returns the stored private box choose list.
     */
    public static List<String> getChooseList()
    {
        // The stored JSON array is parsed anew on each call; a value that is not a valid JSON
        // array gives an empty list.
        List<String> chooseList = new ArrayList<String>();
        String needRemoveList = (String) prefs.get("KEY_CMS_PRIVATE_BOX_CHOOSELIST", "");
        if (!TextUtils.isEmpty(needRemoveList)) {
            try {
                JSONArray array = new JSONArray(needRemoveList);
                for (int i = 0; i < array.length(); i++) {
                    chooseList.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return chooseList;
    }

    /**
     * Returns the stored private box recommend list.
     */
    public static List<String> getRecommendList()
    {
        List<String> recommendList = new ArrayList<String>();
        String needRemoveList = (String) prefs.get("KEY_CMS_PRIVATE_BOX_RECLIST", "");
        if (!TextUtils.isEmpty(needRemoveList)) {
            try {
                JSONArray array = new JSONArray(needRemoveList);
                for (int i = 0; i < array.length(); i++) {
                    recommendList.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return recommendList;
    }

    public static void refreshConfigs() {
        // Each check is independent, and a manager is created only for a setting still missing; a
        // bind free flow of 0, for example, leads to VpnFlowControlManager.applyDefault, which
        // stores 200.
        Context context = ESApplication.getInstance().getApplicationContext();

        // A D config with free_day 0 also counts as missing. Applying the default rewrites all
        // four price groups, not only D. The check and the default hold the lock that the CMS
        // entry's groups are stored under, so groups stored meanwhile are not overwritten.
        synchronized (PriceConfigManager.class) {
            PriceConfigManager.PriceInfo priceInfo = getPriceInfoD();
            if (null == priceInfo || priceInfo.freeDay == 0) {
                PriceConfigManager priceConfigManager = new PriceConfigManager(context);
                priceConfigManager.applyDefault();
            }
        }

        if (TextUtils.isEmpty(getMagicStickerUrl())) {
            CmsMagicStickerManager magicStickerManager = new CmsMagicStickerManager(context);
            magicStickerManager.fetchDefault();
        }

        if (getRecommendList().isEmpty()) {
            PrivateBoxHandler handler = new PrivateBoxHandler(context);
            handler.loadPrivateAppList();
        }

        if (getBindFreeFlow() == 0) {
            VpnFlowControlManager controlManager = new VpnFlowControlManager(context);
            controlManager.applyDefault();
        }
    }

    public static void setDeveloper(boolean isDeveloper) {
        prefs.put("KEY_CURRENT_DEVELOPER", isDeveloper);
    }

    public static boolean isDeveloper() {
        // False until setDeveloper is first called.
        return (boolean) prefs.get("KEY_CURRENT_DEVELOPER", false);
    }
}
