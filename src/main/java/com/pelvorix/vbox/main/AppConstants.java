/*
 * Holds the preference keys, intent actions and extras, package names, product ids, link prefixes
 * and numbers that the rest of the app shares, so each value is written in one place. The only
 * computed field is SDK_API_LEVEL_CODE, which is chosen from the running API level when the class
 * loads. Fields that are final with a literal value are compile-time constants that Java copies
 * into every class that uses them, so changing one means rebuilding those classes. The non-final
 * statics are read at run time, and any code can reassign them, which changes the value for the
 * whole process.
 */
package com.pelvorix.vbox.main;

import android.os.Build;

public class AppConstants {
    /**
     * COLOR_MODULE_TAG holds the same string, so the two compare equal; changing only one of them
     * makes them stop matching.
     */
    public static String COLOR_MODULE_NAME = "color_module";

    public static String STICKER_MODULE = "sticker_module";

    public static String BLUE_THEME = "blue";

    public static String ORANGE_THEME = "orange";

    public static String PURPLE_THEME = "purple";

    public static String COFFEE_THEME = "coffee";

    public static final String PRIVACY_BOX_PKG = "com.privacy.box";

    public static final String VPN_PKG = "com.vpn.pkg";

    public static final String ADDPLUS_GUIDE_SHOULD_SHOW = "com.vbox.addplus.guide.should.show";

    public static final String FEEDBACK_GUIDE_SHOULD_SHOW = "com.vbox.feedback.guide.should.show";

    public static final String HOME_INDEX_CHANGE = "home_index_change";
    public static final String SHOW_BOTTOM_FEEDBACK_GUIDE = "show_bottom_feedback_guide";

    public static final String HOME_INDEX_OLD_CHANGE = "home_index_old_change";

    public static final String ADDPLUS_GUIDE_SHOWED = "addplus_guide_showed";

    public static final String MAIN_SHOW_WHATS_NEW = "main_show_whats_new";

    public static final String STICKER_GRANT_AUTHORIZATION = "sticker_grant_authorization";

    public static final String HAVE_LAUNCHED_APP = "have_launched_app";

    public static String SHOW_GUIDE_MANAGER_INIT = "show_guide_manager_init";

    public static String PACKAGE_EXTRA = "package";

    public static String APPNAME_EXTRA = "appname";

    public static String ICON_ID_EXTRA = "icon_id";

    public static String EVENT_PRIVACY_KEY = "event_privacy";

    public static String EVENT_ACTION_KEY = "event_action";

    public static String PRIVACY_PKGNAME_KEY = "privacy_pkgname";

    public static String SHORTCUT_ACTIVITY_LAUNCH = "shortcut_activity_launch";

    public static String COLOR_MODULE_TAG = "color_module";

    /**
     * DEFAULT_MODE_NONE is 0 and the three mode ids run from 1 to 3, so zero never collides with a
     * real mode id.
     */
    public static int DEFAULT_MODE_NONE = 0;

    public static int MODE_ID_1 = 1;
    public static int MODE_ID_2 = 2;
    public static int MODE_ID_3 = 3;

    public static final String DARK_MODE_NAME = "Dark Mode";
    public static final String GOLD_MODE_NAME = "Gold Mode";

    public static final String PRIVACY_INSTALL_PKG = "com.privacy.install";

    public static final int VALUE_TWO = 2;

    /**
     * The string is spelled differently from the constant's name, and only the string counts at
     * run time, so editing it stops matching anything written or compared under the old value.
     */
    public static final String FIRST_SHOW_DARK_MODULE = "FIRST_SHOW_DARK_MNODULE";

    public static final String FIRST_LAUNCH_NEW_VERSION = "First launch new Version";

    public static final String WHATSAPP_GOLD_PKG = "com.whatsapp.gold";

    public static final String CREATE_SHORT_GUIDE = "create_short_guide";

    public static String CREATE_SHORTCUT_NAME = "creteshorecut";

    public static String PRIVACY_INSTALL_NAME = "privacy_install";


    public static String GO_VPNMAIN_ACTION = "go_vpnmain_action";

    public static final String FIRST_SHOW_INSTALL_APP_LIST = "FirstShowInstallAppList";

    public static final String WHATSAPP_DARK_PKG = "com.whatsapp.dark";

    public static final String INSTALL_MODE_KEY = "installMode";

    public static final String SHOW_INSTALL_MODE_KEY = "showInstallMode";

    public static final String SHOW_APP_LIST_KEY = "showAppList";

    public static String VPNMAIN_INVITE_CODE = "vpnmain_invite_code";

    public static final String SHOULD_SHOW_ADD_APP_GUIDE = "Should show add app guide";

    public static final String COLOR_MODE_NAME = "Color Mode";

    public static String GOOGLE_BIND_BTN_GUIDE_TAG = "TAG_GOOGLE_BIND_BTN_GUIDE";

    /**
     * Declared final with a literal, so the 5 is copied into callers at compile time.
     */
    public static final int INSTALL_APP_LIST_LIMIT = 5;

    /**
     * This package name also begins the gold, dark, color and sticker package names defined here.
     * A startsWith check on it would match all five, while equals matches only this one.
     */
    public static final String WHATSAPP_PKG = "com.whatsapp";

    public static final String WHATSAPP_COLOR_PKG = "com.whatsapp.color";

    public static final String FIRST_SHOW_RECOMMEND_APP_TAG = "TAG_FIRST_SHOW_RECOMMEND_APP";

    public static String SHOW_REDNEW_VPN = "show_rednew_vpn";
    public static String SHOW_REDNEW_APPLOCK = "show_rednew_applock";

    /**
     * Unlike the other extras, this name carries a dotted prefix; the reading side has to use
     * exactly this string.
     */
    public static final String APP_INFO_LIST_EXTRA = "va.extra.APP_INFO_LIST";

    public static String INIT_PLUG_KEY = "init_plug";

    public static String PLUG_UPDATE_ACTION = "ACTION_PLUG_UPDATE";

    public static final String ADVERT_PKG = "com.muilte.advert";

    public static final String GOOGLE_PLAY_PKG = "com.android.vending";

    /**
     * Same string as BuildConfig.APPLICATION_ID, but the two are separate constants, so a change
     * of application id has to update both.
     */
    public static final String MAIN_PKG = "com.bellevo.spaces.multi.accounts.app";

    /**
     * Picks one of four numbers by API level: below 23 gives 2003, exactly 23 gives 2005, 24 or 25
     * gives 2002, and 26 or higher gives 2038. On API 24, for example, the first test passes, 24 <
     * 26 passes, and 24 > 23 selects 2002. Because it reads Build.VERSION.SDK_INT, the value is
     * fixed at class load and is not a compile-time constant.
     */
    public static final int SDK_API_LEVEL_CODE = Build.VERSION.SDK_INT >= 23?(Build.VERSION.SDK_INT < 26?(Build.VERSION.SDK_INT > 23?2002:2005):2038):2003;

    public static final String COLLECT_FLURRY_KEY = "collect_flurry";

    public static final String SHOW_REDPOINT_KEY = "show_redpoint";
    public static final String NEWUSER_SHOW_REDPOINT_KEY = "newuser_show_redpoint";

    public static final String CHECK64APP_UNINSTALL_KEY = "check64app_unintall";

    public static final String SUPPORT_EMAIL = "support@mail.example";

    public static String HOME_SHOW_GOOGLE_COUNT_GUIDE = "home_show_google_count_guide";

    public static final String RECOMMEND_HOME_PKG_KEY = "recommend_home_pkg";

    public static final String ADDAPP_DIALOG_FROM_NEWUSER = "addapp_dialog_from_newuser";
    public static final String ADDAPP_DIALOG_FROM_ADD = "addapp_dialog_from_add";

    public static final String FIRST_SET_INDEX_KEY = "first_setindex";

    public static final String PERMISSION_DIALOG_KEY = "permission_dialog";

    public static final String SHOW_NEEDFACEBOOK_LOGIN_DIALOG = "show_needfacebook_login_dialog";

    public static final String SHOW_NEEDPLAYGAME_LOGIN_DIALOG = "show_needplaygame_login_dialog";

    public static final String REPORT_64_PACKAGE_NAME_KEY = "report_64_package_name";

    public static final String MATEY_ROBOT_PKG = "com.matey.robot";

    /**
     * Ends at the id parameter, so it is a prefix: the full details link is this string followed
     * by a package name.
     */
    public static final String PLAY_STORE_DETAILS_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * The referrer part is already percent-encoded, so it has to be used as is; encoding it again
     * would double the escapes.
     */
    public static final String REFERRER_PLAY_URL = "https://play.google.com/store/apps/details?id=com.matey.robot&referrer=utm_source%3Dfriend%26utm_medium%3Dfriend%26pid%3Dfriend%26bdct%3Da";

    public static final String NEWUSER_INSTALL_APP = "newuser_install_app";

    public static final String UPDATE_INDEX_KEY = "updateindex";

    public static final String SHOW_NEWUSER_WELCOME_GUIDE = "show_newuser_welcome_guide";

    public static final String SHOW_SPLASH_GUIDE = "showSplashGuide";

    public static final String SHOW_TIPS_GUIDE = "showTipsGuide";

    public static final String CHANGE_OLD_ID_KEY = "change_old_id";

    public static final String ADICON_SHOW_IN_HOME = "ADICON_SHOW_INHOME";

    public static final String MAGIC_STICKER_NAME = "Magic Sticker";

    public static final String WHATSAPP_STICKER_PKG = "com.whatsapp.sticker";


    /**
     * The product id strings below are non-final, so code may swap them at run time, and each use
     * reads the current value.
     */
    public static String MONTHLY_SKU_01 = "10371302_month01";

    public static String QUARTERLY_SKU_03 = "10371302_month03";

    public static String YEARLY_SKU_01 = "10371302_year01";

    public static String BASIC_MONTH_SKU = "b_1_month";

    public static String BASIC_QUARTER_SKU = "b_3_month";

    public static String BASIC_YEAR_SKU = "b_1_year";

    public static String PREMIUM_MONTH_SKU = "c_1_month";

    public static String PREMIUM_HALF_YEAR_SKU = "c_6_month";

    public static String PREMIUM_YEAR_SKU = "c_1_year";

    public static String ACTIVITY_PRICE_SKU = "activityprice1_1_month";

    public static String NEW_TEST_ID = "new_test_id1";

    public static String THEME_KEY = "theme";

    public static String SETTING_VIP_KEY = "settingvip";

    public static String GUIDE_KEY = "guide";

    public static String VPN_VIP_KEY = "vpnvip";

    public static String ADD_APP_GUIDE_NAME = "addappguide";

    public static String DARK_GUIDE_NAME = "darkguide";

    public static String GOLD_GUIDE_NAME = "goldguide";

    public static final String VIP_LINK_URL = "https://applink.example/vip";

    public static final String SHORT_LINK_URL = "https://applink.example/a";

    public static final String BACK_FROM = "back_from";

    /**
     * 2 days × 24 h × 3,600 s × 1,000 ms = 172,800,000 ms.
     */
    public static final long TWO_DAYS_MILLIS = 172800000;
    /**
     * Separate field with the same value as TWO_DAYS_MILLIS, so changing one leaves the other at
     * 48 hours.
     */
    public static final long SECOND_INTERVAL_MILLIS = 172800000;// 2天

    public static final String APK64_INSTALL_LISTEN = "64apk_install_listen";

    public static final String APP64_ENGINE_INSTALL_SUCCESS = "app64_engine_install_sucess";
    public static final String APP64_HOME_BACK_FIRST_LAUNCH = "app64_home_back_first_lanuch";

    public static final String DEFAULT_APP_LAUNCH_GUIDE_SHOULD_SHOW = "com.vbox.default.app.launch.guide.should.show";

    /**
     * Several values here, this one included, are spelled differently from their constant names.
     * The string is what code sees, so keep it exactly as written.
     */
    public static final String FIRST_TIME_BACK_ADDAPPS = "fisrt_time_back_addapps";
    public static final String FIRST_TIME_BACK_BACK = "first_time_back_back";

    public static final String GUIDE_INSTALLSTYLE_BTN = "guide_installstyle_btn";
    public static final String GUIDE_ADDAPPS_BTN = "guide_addapps_btn";
    public static final String LAUNCH_APP_POP_SHOWED = "launch_app_pop_has_showed";

    public static final String LAUNCH_APP_FIRST = "lanuch_app_first";


    public static final String SHOW_LAUNCH_APP_NEWUSER_GUIDE = "show_launch_app_newuser_guide";
    public static final String SHOW_ADD_PLUS_NEWUSER_GUIDE = "show_add_plus_newuser_guide";


    public static final String SHOW_DARK_SKIN_NEWUSER_GUIDE = "show_dark_skin_newuser_guide";
    public static final String SHOW_DARK_SKIN_OLDUSER_GUIDE = "show_dark_skin_olduser_guide";

    public static final String ACTION_FROMTAG_LOADING = "action_fromtag_loading";

    public static final String SHOW_INPUT_GUIDE_KEY = "show_input_cuide";

}
