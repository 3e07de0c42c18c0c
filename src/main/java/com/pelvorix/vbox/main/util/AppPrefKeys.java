/*
 * Gathers the names under which the app keeps its settings, counters, timestamps and flags in
 * SharedPreferences, as public string constants, so that code reading and writing a setting can
 * share one spelling. The constant's value, not its Java name, is the stored key:
 * LAUNCH_HOME_COUNT, for example, is saved as "launchhomeCount". DefaultValuesFactory uses some of
 * these keys to seed starting values. The Java type of each seeded value decides which typed
 * getter PrefStore.get uses for that key. One non-final field also builds a directory path on
 * external storage from the Environment storage root.
 */
package com.pelvorix.vbox.main.util;

import android.os.Environment;

/**
 * Only static members are declared, so the constants are read through the class name without
 * creating an instance.
 */
public class AppPrefKeys implements PrefKeyHolder {

    /**
     * The string is the entry's name in the preferences file. Changing it leaves data saved under
     * the old name in the file, but no longer found. Values must also stay distinct: two constants
     * with the same string would read and write one shared entry.
     */
    public static final String APK_TEST_MMODE = "APK_TEST_MMODE";
    /**
     * Casing varies across this file: camelCase, snake_case and upper case all appear.
     * SharedPreferences keys are case-sensitive, so "launchhomeCount" and "launchHomeCount" would
     * be two separate entries.
     */
    public static final String LAUNCH_HOME_COUNT = "launchhomeCount";
    public static final String LAUNCH_DUAL_APP_COUNT = "launchDualAppCount";
    /**
     * DefaultValues seeds this key with the int 0, so PrefStore.get reads it through getInt. If a
     * Long were later stored under the same name, that getInt read would throw ClassCastException.
     */
    public static final String RATE_COUNT = "rateCount";
    /**
     * Seeded as the long 0L, so reads go through getLong. Writing an int here instead would store
     * a value of a different type under the same name.
     */
    public static final String HOME_FIRST_LAUNCH_TIME = "homeFirstlaunchTime";
    public static final String SHOW_TIME = "show_time";
    /**
     * Seeded as Boolean false, so PrefStore.get returns false through getBoolean until a value is
     * stored.
     */
    public static final String HAS_SHOW_PROGRESS_GUIDE = "has_show_progress_guide";
    public static final String VPNSUBSUCCESS = "VPNSUBSUCCESS";

    public static final String KEY_SUPPER_URL_TEST_CURRENT = "KEY_SUPPER_URL_TEST_CURRENT";
    public static final String KEY_SUPPER_URL_TEST_VERSION = "KEY_SUPPER_URL_TEST_VERSION";
    public static final String KEY_TEST_VERSION = "KEY_TEST_VERSION";
    public static final String KEY_TEST_CURRENT = "KEY_TEST_CURRENT";

    public static final String KEY_CURRENT_DEVELOPER = "KEY_CURRENT_DEVELOPER";

    public static final String KEY_NOTIFY_TEST = "key_notify_test";
    public static final String KEY_CMS_VPN_TEST = "KEY_CMS_VPN_TEST";
    public static final String KEY_CMS_MAGIC_STICKER_URL = "KEY_CMS_MAGIC_STICKER_URL";
    public static final String KEY_CMS_VPN_CONTROL_TIMEOUT = "KEY_CMS_VPN_CONTROL_TIMEOUT";
    public static final String KEY_CMS_VPN_CONTROL_BE_INVITED_FLOW = "KEY_CMS_VPN_CONTROL_BE_INVITED_FLOW";
    public static final String KEY_CMS_VPN_CONTROL_INVITE_ONE_FLOW = "KEY_CMS_VPN_CONTROL_INVITE_ONE_FLOW";
    public static final String KEY_CMS_VPN_CONTROL_GET_FLOW_URL = "KEY_CMS_VPN_CONTROL_GET_FLOW_URL";
    public static final String KEY_CMS_VPN_CONTROL_BIND_FREE_FLOW = "KEY_CMS_VPN_CONTROL_BIND_FREE_FLOW";

    public static final String KEY_CLICK_ROCKET = "key_click_rocket";

    public static final String PERSON_NAME = "personName";
    public static final String PERSON_GIVEN_NAME = "personGivenName";
    public static final String PERSON_FAMILY_NAME = "personFamilyName";
    public static final String PERSON_EMAIL = "personEmail";
    public static final String PERSON_ID = "personId";
    public static final String PERSON_PHOTO = "personPhoto";

    public static final String KEY_LOCAL_COUNTRY_NET = "KEY_LOCAL_COUNTRY_NET";
    public static final String KEY_LOCAL_COUNTRY_NET_LAT = "KEY_LOCAL_COUNTRY_NET_LAT";
    public static final String KEY_LOCAL_COUNTRY_NET_LON = "KEY_LOCAL_COUNTRY_NET_LON";
    public static final String KEY_LOCAL_COUNTRY_NET_GETTIME = "KEY_LOCAL_COUNTRY_NET_GETTIME";
    public static final String SELECT_COLOR_THEME_NAME = "select_color_theme_name";
    public static final String KEY_STICKER_SUPERSHOW_SWITCH_REPORT_TIME = "KEY_STICKER_SUPERSHOW_SWITCH_REPORT_TIME";
    public static final String ACCEPT_GRANT_AUTHOR = "accept_grant_author";
    public static final String RECOMMEND_SHOW_COUNT = "RECOMMEND_SHOW_COUNT";
    public static final String APP_ADD_ICON_SHOW = "app_add_icon_show";
    public static final String VPN_REMAIN = "VPN_REMAIN";
    public static final String VPN_REMAIN_LONG = "VPN_REMAIN_LONG";
    public static final String VPN_AUTO_LINK = "VPN_AUTO_LINK";
    public static final String VPN_SUB_GUIDE = "VPN_SUB_GUIDE";
    public static final String VPN_SUB_GUIDE_FIRST_TIME = "VPN_SUB_GUIDE_FIRST_TIME";
    public static final String VPN_SUB_GUIDE_NO = "VPN_SUB_GUIDE_NO";
    public static final String SUB_SCRIBE_STATUE = "sub_scribe_statue";
    public static final String FREEDAY = "freeday";
    public static final String GLOBAL_CONFIG = "global_config";
    public static final String HOME_64INSTALL_PKG = "home_64install_pkg";
    public static final String HOME_RECOMMEND_PKG = "home_recommend_pkg";
    public static final String HOME_HASINSTALL_64APP = "home_hasinstall_64app";
    public static final String KEY_SHOW_STICKER_GUIDE = "KEY_SHOW_STICKER_GUIDE";

    public static final String APP64_ENGINE_INSTALL_CLICK = "app64_engine_install_click";

    public static final String TWO_LAUNCH_APP_COUNT = "two_launch_app_count";
    public static final String TWO_RATE_START_TIME = "two_rate_start_time";
    public static final String TWO_RATE_ALL_SHOW_COUNT = "two_rate_all_show_count";
    public static final String TWO_RATE_APP_START_COUNT = "two_rate_app_start_count";
    public static final String TWO_RATE_LOCAL_COUNT = "two_rate_local_count";
    public static final String TWO_RATE_INTERVAL_TIME = "two_rate_interval_time";

    /**
     * Seeded as the int 0 rather than a long, so any value written here must also be an Integer to
     * stay readable with that default.
     */
    public static final String VERSION_CODE = "version_code";
    public static final String RECOM_LAUNCH_APP = "recom_launch_app";
    public static final String KEY_STICKER_SWITCH = "sticker_switch";

    public static final String SHOW_RECOMMEND_TIME = "show_recommend_time";

    public static final String SHARE_COUNT = "shareCount";
    public static final String RATE_SHOW_OPPORTUNITY = "rate_show_opportunity";

    public static final String VIP_MEMBER = "vip_member";

    public static final String SHOW_VIPPAGE_REDPOINT = "show_vippage_redpoint";

    public static final String CLICK_START_64APK_NAME = "click_start_64apk_NAME";
    public static final String ALREADY_SHOW_IN_INTERVAL = "alreadyShowInInterval";
    public static final String LOCAL_VPN_INSFFICENT_COUNT = "LOCAL_VPN_INSFFICENT_COUNT";
    public static final String LOCAL_VPN_INSFFICENT_TIME = "local_vpn_insfficent_time";
    public static final String BACK_ALIVE_REPORT = "back_alive_report";

    public static final String FLOTVIEW_SWITCH = "flotview_switch";
    public static final String GUIDE_NOTIFY_PROTECT_TIME = "guide_notify_protect_time";
    public static final String FLOATING_STICKER_SWITCH = "floating_sticker_switch";

    public static final String KEY_CMS_PRIVATE_BOX_RECLIST = "KEY_CMS_PRIVATE_BOX_RECLIST";
    public static final String KEY_CMS_PRIVATE_BOX_CHOOSELIST = "KEY_CMS_PRIVATE_BOX_CHOOSELIST";
    public static final String RATE_DIALOG_ABTEST = "rate_dialog_abtest";

    public static final String CLICK_INVITE_BTN = "click_invite_btn";
    public static final String TAKE_INVITE_DAY = "take_invite_day";

    public static final String COUNTRY_SIZE = "country_size";

    public static final String VPN_TIB2_SHOW = "VPN_TIB2_SHOW";
    public static final String VPN_TIB3_SHOW = "VPN_TIB3_SHOW";
    public static final String CLICK_START_64APK_POSITION = "click_start_64apk_position";
    public static final String SHORTCUT_GUIDE = "shortcut_guide";
    public static final String SHOW_CREATE_SHORTCUT_GUIDE = "show_create_shortcut_guide";

    public static final String REQUEST_CONTROL = "request_control";
    public static final String PRIVACY_INSTALL_ICON = "privacy_install_icon";
    public static final String PRIVACY_INSTALL_NAME = "privacy_install_name";

    public static final String AD_SHOW_TIMES = "ad_show_times";
    public static final String AD_LAST_SHOW_TIME = "ad_last_show_time";

    public static final String REQUEST_TOKEN = "request_token";
    public static final String VPN_SETTING_CONNECT_GUIDE_SHOW = "vpn_setting_connect_guide_show";
    public static final String NEED_FACEBOOK_LOGIN = "NEED_FACEBOOK_LOGIN";
    public static final String SHOWGUIDE_RESULT = "showguide_result";
    public static final String SHOWGUIDE_WITH_ORDER = "showguide_with_order";

    /**
     * DefaultValues seeds this key as the int 1 and the next key as the int 2. By contrast,
     * RATE_COUNT and the launch counters there start at 0.
     */
    public static final String CLOUDRATE_COUNT = "cloudrateCount";
    public static final String CLOUDLAUNCH_APP_COUNT = "cloudlaunchAppCount";
    public static final String ADVERT_INSTALL_BTN_CLICK_TIME = "advert_install_btn_click_time";
    public static final String LOCAL_HAS_ALREADY_SHOW_POP = "localHasAlreadyShowPop";

    public static final String SHARE_SHOW_POP_LOCAL_TIME = "shareShowPopLocalTime";
    public static final String CLOUD_SHARE_LAUNCH_APP_COUNT = "cloudSharelaunchAppCount";
    public static final String CLOUD_TIME_INTERVAL_START_TIME = "cloudTimeInterval_startTime";
    public static final String CLOUD_TIME_INTERVAL = "cloudTimeInterval";
    public static final String CLOUD_SHARE_COUNT = "cloudShareCount";
    public static final String CLOUD_SHARE_TIME_INTERVAL = "cloudShareTimeInterval";
    public static final String REQUEST_INVITE_CODE = "request_invite_code";
    public static final String REQUEST_INVITATIONS = "request_invitations";

    public static final String SHOW_DARK_MODULE_GUIDE = "show_dark_module_guide";
    public static final String BIND_GP_GUIDE = "bindgpguide";

    public static final String LOCK_RECOMMEND_SHOW = "LOCK_RECOMMEND_SHOW";

    public static final String HAS_CREATESHORTCUT = "has_createshortcut";

    public static final String GUIDE_NOTIFY = "GUIDE_NOTIFY";
    public static final String GUIDE_NOTIFY_COUNT = "guide_notify_count";
    public static final String GUIDE_NOTIFY_INTERVAL = "guide_notify_interval";
    public static final String GUIDE_NOTIFY_SWITCH = "guide_notify_switch";

    public static final String SHORTCUT_NAME = "shortcut_name";

    public static final String APP_HOME_RECOMMEND_TEST_CURRENT = "APP_HOME_RECOMMEND_TEST_CURRENT";
    public static final String APP_HOME_RECOMMEND_TEST_MMODE = "APP_HOME_RECOMMEND_TEST_MMODE";
    /**
     * The stored name is exactly the string shown here. Writing the key with any other spelling
     * would point at a different, empty entry.
     */
    public static final String APP_LAUNCH_TRIGGERD = "app_launch_triggerd";
    // 此为设置启动文件保存路径
    public static String launchDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.esvbox_launch";

    public static final String ALIVE_REPORT_DATE = "alive_report_date";

    /**
     * Seeded with null, so the key has no default type. PrefStore.get with a null default skips
     * every typed branch and calls getString(key, null), which returns null while nothing is
     * stored.
     */
    public static final String PENDING_CRASH_PKGS = "pendingCrashPkgs";
    /**
     * Seeded as the long 0L, so it is read through getLong.
     */
    public static final String LAST_UPLOAD_CRASH_TIME = "lastUploadCrashTime";
    /**
     * This key and LAST_LAUNCH_TIME are both seeded as the long -1L. PrefStore.get therefore
     * returns -1 through getLong until a real value is written.
     */
    public static final String LAST_NOTIFY_LATER = "last_notify_later";
    public static final String LAST_LAUNCH_TIME = "last_launch_time";
    public static final String HOME_MYPLUG_APP = "home_myplug_app";
    public static final String FEEDBACK_USER_ACTION = "feedback_user_action";
    public static final String HOME_APP_INDEX = "HOME_APP_INDEX";

    /**
     * Seeded as Boolean false and read through getBoolean.
     */
    public static final String HAS_NEW_VERSION = "has_new_version";
    public static final String CMS_APK_VERSION = "cms_apk_version";
    public static final String CMS_APK_URL = "cms_apk_url";
    /**
     * Scheme, host and port of the app's server and of the country lookup and crash upload; by
     * default this machine.
     */
    public static final String SERVER_HOST = "server_host";

    /**
     * As with the other keys, the spelling here is the stored name. Using another spelling would
     * leave counts saved under this one unread.
     */
    public static final String APP_LANUCH_COUNT = "app_lanuch_count";

    public static final String VPN_MAGIC_PRIVATE = "vpn_magic_private";

    public static final String KEY_CMS_VPN_PRICE_TEST_A_CONFIG = "KEY_CMS_VPN_PRICE_TEST_A_CONFIG";
    public static final String KEY_CMS_VPN_PRICE_TEST_B_CONFIG = "KEY_CMS_VPN_PRICE_TEST_B_CONFIG";
    public static final String KEY_CMS_VPN_PRICE_TEST_C_CONFIG = "KEY_CMS_VPN_PRICE_TEST_C_CONFIG";
    public static final String KEY_CMS_VPN_PRICE_TEST_D_CONFIG = "KEY_CMS_VPN_PRICE_TEST_D_CONFIG";
    public static final String A_B_TEST_CURRENT = "a_b_test_current";
    public static final String WHATSAPP_OTHER_SPACE = "whatsapp_other_space";
    /**
     * Seeded as the int 0, so this count is read through getInt.
     */
    public static final String LONGCLICK_GUIDE_SHOW_TIMES = "longclick_guide_show_times";

    public static final String FILE_NOTIFY_PRIVATE = "file_notify_private";
    /**
     * Seeded with a String default, so PrefStore.get reads this key through getString. A value
     * stored with any other type would make that read throw ClassCastException.
     */
    public static final String TOKEN = "token";
    public static final String LAUNCH_APP_PACKAGENAME = "launch_app_packagename";
    /**
     * Seeded as the long -1L. The L suffix matters: a plain -1 would box to Integer and send reads
     * through getInt.
     */
    public static final String ADDAPP_DIALOG_SHOW_START = "addapp_dialog_show_start";
    public static final String REPORT_APPCOUNT_TIME = "report_appcount_time";
}
