/*
 * Holds two kinds of keys. The constants are entry names that managers pass to the base
 * constructor. The static id fields are filled by initKeys and used by DataCallbackManager as
 * registry keys. The id fields start null, except apkUpdateKey which starts empty, and
 * registerManager skips null or empty keys, so registration only takes effect after initKeys has
 * set them.
 */
package com.pelvorix.vbox.main.cms;

import com.pelvorix.vbox.helper.utils.EsLog;

public class CmsKeys {

    /**
     * Names of the entries in CmsConfigs. A manager reads the entry named by its own key; a name
     * with no entry there leaves that manager's defaults.
     */
    public static final String APP_RECOMMEND = "APP_RECOMMEND";
    /**
     * An alias constant holds the same string as its target, so each pair names one entry:
     * RECOMMEND and APP_RECOMMEND, RECOMMEND_INSTALL and RULE_A, CLOUD_SHARE and SHARE_GUIDE.
     */
    public static final String RECOMMEND = APP_RECOMMEND;
    public static final String RATE_STRATEGY = "RATE_STRATEGY";
    /**
     * CmsAbTestManager reads the RULE_C entry but is registered under apkTestKey; the two kinds of
     * key are separate values for the same manager.
     */
    public static final String RULE_C = "RULE_C";
    public static final String RULE_A = "RULE_A";
    public static final String RECOMMEND_INSTALL = RULE_A;
    public static final String SHARE_GUIDE = "SHARE_GUIDE";
    public static final String CLOUD_SHARE = SHARE_GUIDE;
    public static final String GP_LOGIN = "GP_LOGIN";
    public static final String APP_AD = "APP_AD";
    public static final String WHATSAPP_RECOMMEND = "WHATSAPP_RECOMMEND";
    public static final String STICKER = "STICKER";
    public static final String VPN_PRICE = "VPN_PRICE";
    public static final String MAGIC_STICKER = "MAGIC_STICKER";
    public static final String PRIVATE_APP_LIST = "PRIVATE_APP_LIST";
    public static final String VPN_FLOW_CONTROL = "VPN_FLOW_CONTROL";
    public static final String GUIDE_NOTIFY = "GUIDE_NOTIFY";
    public static final String RATE_ABTEST = "RATE_ABTEST";
    public static final String PERMISSION_DIALOG_COUNT = "PERMISSION_DIALOG_COUNT";
    public static final String VIRTUAL_BACKUP_COUNT = "VIRTUAL_BACKUP_COUNT";
    public static final String POWER_ON_TIME = "POWER_ON_TIME";
    public static final String RESERVED_ONE = "RESERVED_ONE";
    public static final String RESERVED_TWO = "RESERVED_TWO";
    public static final String RESERVED_THREE = "RESERVED_THREE";
    public static final String RESERVED_FOUR = "RESERVED_FOUR";
    public static final String RESERVED_FIVE = "RESERVED_FIVE";
    public static final String APK_UPDATE = "APK_UPDATE";
    public static final String VIP_FREE_DAY = "VIP_FREE_DAY";
    public static final String VIP_CONTROL = "VIP_CONTROL";
    public static final String AB_TEST = "AB_TEST";
    public static final String VPN_TEST = "VPN_TEST";
    public static final String FILE_NOTIFY_TEST = "FILE_NOTIFY_TEST";

	/**
	 * These fields are not final and change on each initKeys call. A manager that copied one into
	 * its own key field at construction keeps the old value afterward.
	 */
	public static String recommendListKey ;

	public static String rateStrategyKey;

	public static String apkTestKey;

    public static String installRecommendKey;

    public static String shareConfigKey;

    /**
     * Starts as an empty string rather than null; either way registerManager ignores it until
     * initKeys assigns a value.
     */
    public static String apkUpdateKey = "";

    public static String facebookLoginKey ;

    public static String gpLoginKey ;

	public static String vipFreeDayKey;
	public static String appDataKey ;
	public static String vipControlKey ;
	public static String recommendKey;
	public static String abTestKey ;
	public static String autoLaunchKey ;
	public static String priceConfigKey ;
	public static String vpnTestKey;
	public static String magicStickerKey;
	public static String privateBoxKey ;
	public static String vpnFlowControlKey ;
	public static String guideNotifyKey ;
	public static String notifyTestKey ;
	public static String rateAbtestKey;
	public static String rateConfigKey;

    /**
     * Chooses one of two fixed id sets by an exact, case-sensitive match on flag. Any other value
     * assigns nothing, so every field keeps its previous value, and a null flag throws
     * NullPointerException. Both branches assign the same fields, and the order in which they do
     * so has no effect.
     */
    public static void initKeys(String flag) {
        if (flag.equals("prod")) {
            EsLog.e("cms" , " init prod");
            recommendListKey = "5ceb8e667eae90f7d75be92f";
            rateStrategyKey = "5ceb8eb17eae90f7d75be930";
            apkUpdateKey = "5ceb901e7eae90f7d75be931";
            apkTestKey = "5ceb91c87eae90f7d75be932";
            shareConfigKey = "5ceb98b77eae90f7d75be934";
            installRecommendKey = "5ceb929b7eae90f7d75be933";
            facebookLoginKey = "5ceb98fb7eae90f7d75be935";
            gpLoginKey = "5ceb993a7eae90f7d75be936";

	        appDataKey = "5d6351bbe4b01e7351118086";
	        vipFreeDayKey = "5d79ddeee4b01e7351118111";
	        vipControlKey = "5d84af79e4b01e7351118144";
	        recommendKey = "5daad3d7e4b01e7351118165";
	        abTestKey = "5dc23df6e4b01e7351118187";
	        autoLaunchKey = "5dc249a0e4b01e7351118188";
	        priceConfigKey = "5ea933bde4b01e73511182b8";
	        vpnTestKey = "5dde2da4e4b01e73511181d1";
	        magicStickerKey = "5dde2d5ae4b01e73511181d0";
	        privateBoxKey = "5dde2d3ee4b01e73511181cf";
	        vpnFlowControlKey = "5dde2d22e4b01e73511181ce";
	        guideNotifyKey = "5e410f11e4b01e7351118277";
	        notifyTestKey = "5e4bacc2e4b01e7351118279";
	        rateAbtestKey = "5e7827d6e4b01e735111828f";
	        rateConfigKey = "5e782801e4b01e7351118290";
		} else if (flag.equals("test")) {
            recommendListKey = "5ce8ebde84ae30c64c7a245e";
            rateStrategyKey = "5ce8ec0b84ae30c64c7a245f";
            apkUpdateKey  = "5ce8ec3084ae30c64c7a2460";
            apkTestKey = "5ce8ec5584ae30c64c7a2461";
            installRecommendKey = "5ce8ec8a84ae30c64c7a2462";
            shareConfigKey = "5ce8ecb584ae30c64c7a2463";
            facebookLoginKey = "5ce8ecda84ae30c64c7a2464";
            gpLoginKey = "5ce8ed1284ae30c64c7a2465";
	        vipFreeDayKey = "5d3e8c49e4b05ecd569155bc";
	        appDataKey = "5d5e5b7de4b0469c83673439";
	        vipControlKey = "5d831753e4b0469c8367347b";
	        recommendKey = "5da4226ae4b0469c836734b2";
	        abTestKey = "5dc23b83e4b0469c836734e0";
	        autoLaunchKey = "5dc23fdae4b0469c836734e1";
	        priceConfigKey = "5ea93101e4b0b9c232fd4aa5";
	        vpnTestKey  = "5ddf35f2e4b08f1c79f099f6";
	        magicStickerKey  = "5ddf35b9e4b08f1c79f099f5";
	        privateBoxKey  = "5ddf358ae4b08f1c79f099f4";
	        vpnFlowControlKey  = "5ddf351fe4b08f1c79f099f3";
	        guideNotifyKey  = "5e40d1abe4b08f1c79f09a3d";
	        // Left empty in this set, so registerManager skips the manager passed with this key,
	        // and that manager is never refreshed.
	        notifyTestKey  = "";
	        rateAbtestKey  = "5e787f67e4b0b9c232fd4a91";
	        rateConfigKey  = "5e787f33e4b0b9c232fd4a90";
		}
	}
}
