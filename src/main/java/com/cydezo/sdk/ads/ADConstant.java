/*
 * Holds the event names logged for each ad type and stage, the default place IDs, the local
 * strategy file name and the config request URL, plus conversions between the ADPlatform enum and
 * string forms of each platform. ServerConvertToADPlatform and ADPlatformConvertToServer are exact
 * inverses for the four real platforms, so a platform sent to the server and read back stays the
 * same. None and unrecognised strings fall through to ADPlatform.None or an empty string.
 */
package com.cydezo.sdk.ads;

public class ADConstant {
    /**
     * Event names follow "ad_<type letter>_<stage>": b banner, s splash, n native, v video, i
     * interstitial; the stages are req, load_suc, load_fail, show_suc, click and close.
     */
    public static final String BannerRequest = "ad_b_req";
    public static final String BannerSuccess = "ad_b_load_suc";
    public static final String BannerFailed = "ad_b_load_fail";
    public static final String BannerShowSuccess = "ad_b_show_suc";
    public static final String BannerOnClick = "ad_b_click";

    public static final String SplashRequest = "ad_s_req";
    public static final String SplashLoadSuccess = "ad_s_load_suc";
    public static final String SplashLoadFailed = "ad_s_load_fail";
    public static final String SplashOpening = "ad_s_show_suc";
    /**
     * The LeaveApp and OnClick events for every type share the "click" stage suffix.
     */
    public static final String SplashLeaveApp = "ad_s_click";
    public static final String SplashOnClose = "ad_s_close";

    public static final String NativeRequest = "ad_n_req";
    public static final String NativeSuccess = "ad_n_load_suc";
    public static final String NativeFailed = "ad_n_load_fail";
    public static final String NativeShowSuccess = "ad_n_show_suc";
    public static final String NativeOnClick = "ad_n_click";

    public static final String VideoRequest = "ad_v_req";
    public static final String VideoLoadSuccess = "ad_v_load_suc";
    public static final String VideoLoadFailed = "ad_v_load_fail";
    public static final String VideoShowSuccess = "ad_v_show_suc";
    /**
     * Video logs a completed watch rather than a click or close.
     */
    public static final String VideoWatchSuccess = "ad_v_watch_suc";

    public static final String InterstitialRequest = "ad_i_req";
    public static final String InterstitialLoadSuccess = "ad_i_load_suc";
    public static final String InterstitialLoadFailed = "ad_i_load_fail";
    public static final String InterstitialOpening = "ad_i_show_suc";
    public static final String InterstitialLeaveApp = "ad_i_click";
    public static final String InterstitialOnClose = "ad_i_close";

    public static final String DEFAULT_BANNER_PLACEID = "DEFAULT_BANNER_PLACEID";
    public static final String DEFAULT_NATIVE_PLACEID = "DEFAULT_NATIVE_PLACEID";

    public static final String LOCALSTRATEGY_FILE = "AD_Strategy";
    public static final String REQUEST_URL = "https://config-server.example/adServer/center/advertConfig/v2";
    /**
     * Returns the lowercase key for a platform; None matches no case and yields an empty string,
     * and a null argument throws NullPointerException when the enum switch runs.
     */
    public static String getPlatfromKey(ADPlatform p)
    {
        String key = "";
        switch (p)
        {
            case MTG:
            {
                key = "mtg";
            }
            break;
            case IronSource:
            {
                key = "ironsource";
            }
            break;
            case AdMob:
            {
                key = "admob";
            }
            break;
            case TopOn:
            {
                key = "topon";
            }
            break;

        }
        return key;
    }
    /**
     * Matching is exact and case-sensitive: "Admob" gives AdMob, but "AdMob" or "admob" gives
     * None, and a null string throws NullPointerException.
     */
    public static ADPlatform ServerConvertToADPlatform(String s)
    {
        switch (s)
        {
            case "MTG":{
                return ADPlatform.MTG;
            }
            // This spelling must stay identical to the one ADPlatformConvertToServer returns, or
            // IronSource will not survive a round trip.
            case "IronSrouce":
            {
                return ADPlatform.IronSource;
            }
            case "Admob":{
                return ADPlatform.AdMob;
            }
            case "TopOn":{
                return ADPlatform.TopOn;
            }
        }
        return ADPlatform.None;
    }
    public static String ADPlatformConvertToServer(ADPlatform platform)
    {
        switch (platform)
        {
            case MTG:{
                return  "MTG";
            }
            case IronSource:{
                return "IronSrouce";
            }
            case AdMob:
            {
                return "Admob";
            }
            case TopOn:{
                return "TopOn";
            }
        }
        return "";
    }
    /**
     * Lowercases the key and then tests substrings in the order admob, ironsource, mtg, topon, so
     * the first match wins. For example, "IronSource_Video" becomes "ironsource_video" and yields
     * "is". No match returns an empty string, and a null key throws at toLowerCase.
     */
    public static String getADPlatformDis(String key)
    {
        key = key.toLowerCase();
        if(key.contains("admob"))
        {
            return  ADPlatform_Dis.AdMob.getValue();
        }else if(key.contains("ironsource"))
        {
            return ADPlatform_Dis.IronSource.getValue();
        }else if(key.contains("mtg"))
        {
            return ADPlatform_Dis.MTG.getValue();
        }else if(key.contains("topon"))
        {
            return ADPlatform_Dis.TopOn.getValue();
        }
        return  "";
    }

    public enum ADState
    {
        None,
        Loading,
        LoadSuccess,
        LoadFailed
    }
    public enum ADPlatform
    {
        None,
        AdMob,
        IronSource,
        MTG,
        TopOn
    }
    //统计的广告平台简写
    public enum ADPlatform_Dis
    {
        AdMob("admob"),
        /**
         * The statistics code "is" differs from the "ironsource" key that getPlatfromKey returns
         * for the same platform.
         */
        IronSource("is"),
        MTG("mtg"),
        TopOn("topon");
        private final String value;

        ADPlatform_Dis(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ADType
    {
        None,
        Banner,
        Video,
        Interstitial,
        NativeAd,
        Splash
    }
}
