/*
 * Holds the built-in default JSON text for each CMS key and hands it out through getConfig. Every
 * default is a string constant, and a static initializer copies them all into one map keyed by
 * CmsKeys constants once, when the class is first loaded. Most non-empty defaults share a name /
 * enable / datas envelope, while the two rule entries, the sticker entry and the notification
 * entry are flat objects. Several keys map to an empty string, and getConfig returns an empty
 * string both for those and for unknown keys, so callers always get a non-null result.
 */
package com.pelvorix.vbox.main.cms;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * <p>
 * CMS配置参数类，各key的默认配置
 * </p>
 */
public class CmsConfigs {

    /**
     * Default for the app recommendation key: enabled, version 4, an empty update_url and a
     * recommend_list of exact package-name strings. To add an entry, append a quoted string
     * followed by a comma. The last entry must have no comma before the closing bracket, or the
     * text will not parse as JSON.
     */
    private static String appRecommendConfig = "{" +
            "\"name\": \"app_recommend\"," +
            "\"enable\": true," +
            "\"datas\": {" +
            "\"version\": 4," +
            "\"update_url\": \"\"," +
            "\"recommend_list\": [" +
            "\"com.whatsapp\"," +
            "\"com.facebook.orca\"," +
            "\"org.mozilla.firefox\"," +
            "\"com.facebook.katana\"," +
            "\"com.instagram.android\"," +
            "\"com.facebook.lite\"," +
            "\"com.dts.freefireth\"," +
            "\"com.mobile.legends\"," +
            "\"jp.naver.line.android\"," +
            "\"com.UCMobile.intl\"," +
            "\"com.supercell.clashofclans\"," +
            "\"net.one97.paytm\"," +
            "\"com.imo.android.imoim\"," +
            "\"com.mcent.browser\"," +
            "\"com.tencent.ig\"," +
            "\"co.palang.QuizOfKings\"," +
            "\"com.snapchat.android\"," +
            "\"com.viber.voip\"," +
            "\"com.tencent.mm\"," +
            "\"com.supercell.clashroyale\"," +
            "\"com.gojek.app\"," +
            "\"com.ubercab\"," +
            "\"com.uc.browser.en\"," +
            "\"com.tencent.mobileqq\"," +
            "\"com.teenpatti.hd.gold\"," +
            "\"com.vng.pubgmobile\"," +
            "\"org.telegram.messenger\"," +
            "\"com.rtsoft.growtopia\"," +
            "\"com.twitter.android\"," +
            "\"com.skype.raider\"," +
            "\"com.igg.android.lordsmobile\"," +
            "\"com.zing.zalo\"," +
            "\"com.roblox.client\"," +
            "\"com.gbwhatsapp\"," +
            "\"com.zhiliaoapp.musically\"," +
            "\"com.imo.android.imoimbeta\"," +
            "\"com.facebook.mlite\"," +
            "\"com.king.candycrushsaga\"," +
            "\"com.bellevo.space.lite\"," +
            "\"com.kiloo.subwaysurf\"," +
            "\"com.weieyu.yalla\"," +
            "\"com.boomegg.nineke\"," +
            "\"com.bbm\"," +
            "\"com.turborocketgames.wildcraft\"," +
            "\"com.ea.game.nfs14_row\"," +
            "\"com.google.android.play.games\"," +
            "\"com.shopee.id\"," +
            "\"com.instanza.cocovoice\"," +
            "\"com.virtualbackup\"," +
            "\"co.palang.QuizOfKingss\"," +
            "\"com.waze\"," +
            "\"com.bukalapak.android\"," +
            "\"ru.ok.android\"," +
            "\"sg.bigo.live\"," +
            "\"jp.konami.pesam\"," +
            "\"com.supercell.hayday\"," +
            "\"com.ludashi.dualspace\"," +
            "\"com.tokopedia.tkpd\"," +
            "\"com.criticalforceentertainment.criticalops\"," +
            "\"com.yahoo.mobile.client.android.mail\"," +
            "\"com.amazon.mShop.android.shopping\"," +
            "\"com.whatsapp.w4b\"," +
            "\"com.gamebasics.osm\"," +
            "\"air.com.hypah.io.slither\"," +
            "\"com.phonepe.app\"," +
            "\"com.vkontakte.android\"," +
            "\"com.apps.go.clean.boost.master\"," +
            "\"com.inov8.fonepayconsumer\"," +
            "\"com.shopee.th\"," +
            "\"chatrachid.syria.ghlaty\"," +
            "\"com.paypal.android.p2pmobile\"," +
            "\"com.app.dream11Pro\"," +
            "\"ru.mail.mailapp\"," +
            "\"com.lenovo.anyshare.gps\"," +
            "\"com.pelvorix.android.pop\"," +
            "\"com.productmadness.hovmobile\"," +
            "\"com.smule.singandroid\"," +
            "\"ata.squid.pimd\"," +
            "\"org.ir.talaeii\"," +
            "\"com.kakao.talk\"," +
            "\"com.miniclip.eightballpool\"," +
            "\"com.grabtaxi.passenger\"," +
            "\"kingdom.strategy.alexander\"," +
            "\"com.shopee.vn\"," +
            "\"and.onemt.war.ar\"," +
            "\"net.one97.paytv\"," +
            "\"com.games24x7.teenpatti.playstore\"," +
            "\"com.lulu.lulubox\"," +
            "\"com.supercell.brawlstars\"," +
            "\"com.joeykrim.rootcheck\"," +
            "\"es.socialpoint.DragonCity\"," +
            "\"com.octro.teenpatti\"," +
            "\"com.linecorp.LGGRTHN\"," +
            "\"com.netease.chiji\"," +
            "\"com.tencent.tmgp.pubgmhd\"," +
            "\"com.mojang.minecraftpe\"," +
            "\"aplic484249.ivq\"," +
            "\"me.zepeto.main\"," +
            "\"com.taxis99\"," +
            "\"com.garena.game.kgth\"," +
            "\"com.nianticlabs.pokemongo\"" +
            "]}} ";

    /**
     * Default rate-prompt strategy. RateStrategyHandler reads all four datas fields with getInt,
     * which throws on a missing key, so each field must stay present. enable must be true, or the
     * handler ignores datas entirely. A change in currentTest resets the rate counters there.
     */
    private static String rateStrategyConfig = "{" +
            "    \"name\": \"rate_strategy\"," +
            "    \"enable\": true," +
            "    \"datas\": {" +
            "        \"app_start_num\": 1," +
            "        \"time_interval\": 24," +
            "        \"rate_pop_num\": 5," +
            "        \"currentTest\": 1" +
            "    }" +
            "}";

    /**
     * Flat objects with only a rule-name and a string version. Unlike most defaults, they have no
     * enable flag or datas wrapper.
     */
    private static String ruleCConfig = "{\"rule-name\":\"C\",\"version\":\"2\"}";

    private static String ruleAConfig = "{\"rule-name\":\"A\",\"version\":\"2\"}";

    /**
     * Share-guide default in the usual envelope: enabled, with app_start_num, time_interval and
     * show_pop_num in datas. It has the same shape as the rate strategy but uses show_pop_num
     * instead of rate_pop_num.
     */
    private static String shareGuideConfig = "{ \"name\": \"share_guide\", \"enable\": true, \"datas\": { \"app_start_num\": 2, \"time_interval\": 24, \"show_pop_num\": 3 } }";

    /**
     * App-ad default ships disabled with an empty app_datas array, so a reader that checks enable
     * has nothing to act on.
     */
    private static String appAdConfig = "{" +
            "    \"name\": \"app_ad\"," +
            "    \"enable\": false," +
            "    \"datas\": {" +
            "        \"version\": 2," +
            "        \"app_datas\": []" +
            "    }" +
            "}";

    /**
     * This default has name and datas but no enable key, so an optBoolean("enable") check on it
     * yields false. Its datas holds version, interval, most_count and time as integers.
     */
    private static String whatsappRecommendConfig = "{" +
            "    \"name\": \"whatsapp_Recommend\"," +
            "    \"datas\": {" +
            "        \"version\": 1," +
            "        \"interval\": 6," +
            "        \"most_count\": 3," +
            "        \"time\": 7" +
            "    }" +
            "}";

    /**
     * Flat sticker default: three integer settings with no name, enable or datas keys, so it
     * cannot be read with the envelope pattern used by most other defaults.
     */
    private static String stickerConfig = "{" +
            "    \"sticker_interval_h\":24," +
            "    \"sticker_guide_times\":5," +
            "    \"sticker_pro_m\":30" +
            "}";

    /**
     * Price tiers t_a to t_d, each with free_day and three productId/discount pairs. Discounts are
     * strings, and discount_1 is empty in every tier. Only t_d adds active_switch and active_no,
     * has a non-zero free_day, and repeats one product id in all three slots.
     */
    private static String vpnPriceConfig = "{" +
            "    \"name\": \"vpn_price\"," +
            "    \"enable\": true," +
            "    \"datas\": {" +
            "        \"t_a\": {" +
            "            \"free_day\": 0," +
            "            \"productId_1\": \"10371302_month01\"," +
            "            \"discount_1\": \"\"," +
            "            \"productId_2\": \"10371302_month03\"," +
            "            \"discount_2\": \"10\"," +
            "            \"productId_3\": \"10371302_year01\"," +
            "            \"discount_3\": \"27\"" +
            "        }," +
            "        \"t_b\": {" +
            "            \"free_day\": 0," +
            "            \"productId_1\": \"b_1_month\"," +
            "            \"discount_1\": \"\"," +
            "            \"productId_2\": \"b_3_month\"," +
            "            \"discount_2\": \"22\"," +
            "            \"productId_3\": \"b_1_year\"," +
            "            \"discount_3\": \"44\"" +
            "        }," +
            "        \"t_c\": {" +
            "            \"free_day\": 0," +
            "            \"productId_1\": \"10371302_month01\"," +
            "            \"discount_1\": \"\"," +
            "            \"productId_2\": \"10371302_month03\"," +
            "            \"discount_2\": \"16\"," +
            "            \"productId_3\": \"10371302_year01\"," +
            "            \"discount_3\": \"45\"" +
            "        }," +
            "        \"t_d\": {" +
            "            \"free_day\": 7," +
            "            \"active_switch\": 0," +
            "            \"active_no\": \"1\"," +
            "            \"productId_1\": \"activityprice1_1_month\"," +
            "            \"discount_1\": \"\"," +
            "            \"productId_2\": \"activityprice1_1_month\"," +
            "            \"discount_2\": \"50\"," +
            "            \"productId_3\": \"activityprice1_1_month\"," +
            "            \"discount_3\": \"50\"" +
            "        }" +
            "    }" +
            "}";

    /**
     * Magic-sticker default: enabled, with a single short_url string in datas.
     */
    private static String magicStickerConfig =
            "{" +
                    "    \"name\": \"magic_sticker\"," +
                    "    \"enable\": true,"+
                    "    \"datas\": {" +
                    "        \"short_url\": \"https://shortlink.example/\""+
                    "    }" +
                    "}";

    /**
     * Default private-app lists. PrivateBoxHandler carries its own literal with the same two
     * arrays. Every pri_choose_list entry also appears in pri_rec_list, and
     * PrivateBoxHandler.parseData saves nothing unless both arrays are present.
     */
    private static String privateAppListConfig =
            "{" +            "\"name\": \"private_app_list\"," +
                    "\"enable\": true," +
                    "\"datas\": {" +
                    "\"pri_rec_list\": [" +
                    "\"org.mozilla.firefox\", " +
                    "\"com.UCMobile.intl\", " +
                    "\"com.opera.browser\", " +
                    "\"com.ksmobile.cb\", " +
                    "\"com.uc.browser.en\", " +
                    "\"org.mozilla.focus\", " +
                    "\"com.duckduckgo.mobile.android\", " +
                    "\"com.brave.browser\", " +
                    "\"com.tinder\", " +
                    "\"sg.bigo.live\", " +
                    "\"omegle.tv\", " +
                    "\"org.telegram.messenger\", " +
                    "\"com.viber.voip\", " +
                    "\"com.vkontakte.android\", " +
                    "\"com.whatsapp.w4b\", " +
                    "\"app.buzz.share\", " +
                    "\"com.uc.vmlite\", " +
                    "\"com.p1.mobile.putong\", " +
                    "\"com.videochat.livu\", " +
                    "\"com.myyearbook.m\", " +
                    "\"com.mico\", " +
                    "\"com.exutech.chacha\", " +
                    "\"com.michatapp.im.lite\", " +
                    "\"com.asiainno.uplive.aiglamour\", " +
                    "\"com.zhiliaoapp.musically\", " +
                    "\"com.badoo.mobile\", " +
                    "\"com.jaumo\", " +
                    "\"com.tumblr\", " +
                    "\"ru.ok.android\", " +
                    "\"ru.mamba.client\", " +
                    "\"drug.vokrug\", " +
                    "\"com.dating.android\", " +
                    "\"com.taggedapp\", " +
                    "\"com.linkedin.android\", " +
                    "\"com.blued.international\", " +
                    "\"com.grindrapp.android\", " +
                    "\"com.thankyo.hwgame\"" +
                    "]," +
                    "\"pri_choose_list\": [" +
                    "\"com.tinder\", " +
                    "\"sg.bigo.live\", " +
                    "\"omegle.tv\", " +
                    "\"org.telegram.messenger\", " +
                    "\"com.viber.voip\", " +
                    "\"com.vkontakte.android\", " +
                    "\"com.whatsapp.w4b\", " +
                    "\"com.p1.mobile.putong\", " +
                    "\"com.linkedin.android\", " +
                    "\"com.blued.international\", " +
                    "\"com.grindrapp.android\"" +
                    "]" +
                    "}" +
                    "}";

    /**
     * Flow-control default, all under datas: integer flow amounts for binding, inviting and being
     * invited, a time_out value, and a get_flow_url page string.
     */
    private static String vpnFlowControlConfig =
            "{" +
                    "    \"name\": \"vpn_flow_control\"," +
                    "    \"enable\": true,"+
                    "    \"datas\": {" +
                    "        \"bind_free_flow\": 200,"+
                    "        \"time_out\": 30,"+
                    "        \"invite_one_flow\": 200,"+
                    "        \"be_invited_flow\": 100,"+
                    "        \"get_flow_url\": \"http://static.example/pic/vpn/index.html\"" +
                    "    }" +
                    "}";

    /**
     * Flat notification-guide default whose five keys are exactly those
     * GuideNotifyManager.parseData reads. Its switch true, protect_time 1, count 5 and interval 6
     * equal the fallbacks GuideNotifyManager's getters use when nothing was stored, so this
     * default and the no-data state behave the same.
     */
    private static String notifySwitchConfig =
            "{"+
                    "\"switch\":true,"+
                    "\"protect_time\":1,"+
                    "\"count\":5,"+
                    "\"interval\":6,"+
                    "\"country_size\":10"+
                    "}";

    /**
     * These keys have empty defaults. getConfig returns an empty string for them, the same result
     * as for a key that was never registered. A handler that passes that to new JSONObject gets a
     * JSONException.
     */
    private static String reservedOneConfig = "";
    private static String reservedTwoConfig = "";
    private static String gpLoginConfig = "";
    private static String permissionDialogCountConfig = "";
    private static String virtualBackupCountConfig = "";
    private static String reservedThreeConfig = "";
    private static String powerOnTimeConfig = "";
    private static String reservedFourConfig = "";
    private static String rateAbtestConfig = "";
    private static String reservedFiveConfig = "";

    /**
     * Filled only by the static block below and read only through getConfig. Being private, it is
     * not changed anywhere else after class loading.
     */
    private static HashMap<String, String> configMap = new HashMap<>();

    /**
     * Returns the default for key, or an empty string when the key is absent (get yields null) or
     * mapped to an empty default; TextUtils.isEmpty covers both cases. For example,
     * getConfig(CmsKeys.GP_LOGIN) and getConfig with an unregistered key both give an empty
     * string, while CmsKeys.RULE_A gives the rule-A text.
     */
    public static String getConfig(String key) {
        String value = configMap.get(key);
        return TextUtils.isEmpty(value) ? "" : value;
    }

    // 各key对应的默认配置
    static {
        // configMap and all the strings are declared above this block, and Java runs static
        // initializers in textual order, so each value is already set when it is put. If two
        // CmsKeys constants held the same text, the later put would replace the earlier default.
        configMap.put(CmsKeys.APP_RECOMMEND, appRecommendConfig);
        configMap.put(CmsKeys.RATE_STRATEGY, rateStrategyConfig);
        configMap.put(CmsKeys.RULE_C, ruleCConfig);
        configMap.put(CmsKeys.RULE_A, ruleAConfig);
        configMap.put(CmsKeys.SHARE_GUIDE, shareGuideConfig);
        configMap.put(CmsKeys.RESERVED_ONE, reservedOneConfig);
        configMap.put(CmsKeys.RESERVED_TWO, reservedTwoConfig);
        configMap.put(CmsKeys.GP_LOGIN, gpLoginConfig);
        configMap.put(CmsKeys.PERMISSION_DIALOG_COUNT, permissionDialogCountConfig);
        configMap.put(CmsKeys.APP_AD, appAdConfig);
        configMap.put(CmsKeys.VIRTUAL_BACKUP_COUNT, virtualBackupCountConfig);
        configMap.put(CmsKeys.WHATSAPP_RECOMMEND, whatsappRecommendConfig);
        configMap.put(CmsKeys.RESERVED_THREE, reservedThreeConfig);
        configMap.put(CmsKeys.STICKER, stickerConfig);
        configMap.put(CmsKeys.VPN_PRICE, vpnPriceConfig);
        configMap.put(CmsKeys.POWER_ON_TIME, powerOnTimeConfig);
        configMap.put(CmsKeys.MAGIC_STICKER, magicStickerConfig);
        configMap.put(CmsKeys.PRIVATE_APP_LIST, privateAppListConfig);
        configMap.put(CmsKeys.VPN_FLOW_CONTROL,vpnFlowControlConfig);
        configMap.put(CmsKeys.GUIDE_NOTIFY,notifySwitchConfig);
        configMap.put(CmsKeys.RESERVED_FOUR, reservedFourConfig);
        configMap.put(CmsKeys.RATE_ABTEST, rateAbtestConfig);
        configMap.put(CmsKeys.RESERVED_FIVE, reservedFiveConfig);
    }
}
