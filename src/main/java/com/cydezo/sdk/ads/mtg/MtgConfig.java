/*
 * Holds the MBridge app credentials and the placement and unit ids for the MTG platform, and turns
 * them into SDK initialization and ad wrappers. createDefaultStrategy builds a JSON strategy from
 * the TEST_ constants in debug mode, or from getMetaValue otherwise. parseServerParam reads the
 * same keys back into the m-fields, and every later step depends on those fields. init starts the
 * SDK with the app id and key, then builds the video and interstitial wrappers only for the types
 * that availableADType accepts. createBanner makes banners on demand, and the wrappers read their
 * ids back from the get*Param maps through SDKMgr.
 */
package com.cydezo.sdk.ads.mtg;

import android.app.Activity;

import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.base.BannerLoadData;
import com.cydezo.sdk.ads.base.BaseBanner;
import com.cydezo.sdk.ads.base.BaseConfig;
import com.cydezo.sdk.ads.base.BaseNative;
import com.cydezo.sdk.ads.base.NativeLoadData;
import com.cydezo.sdk.ads.config.SDKMgr;
import com.cydezo.sdk.utils.SDKLogger;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mtg的Config配置类
 */
public class MtgConfig extends BaseConfig
{
    public MtgConfig(Activity activity)
    {
        super(activity,ADConstant.ADPlatform.MTG);
    }

    /**
     * These names are both the getMetaValue lookup keys and the map keys in the get*Param results,
     * which the wrappers use to read their ids.
     */
    public static final String APPID_KEY = "APP_ID";
    public static final String APPKEY_KEY = "APP_KEY";
    public static final String BANNER_PLACEMENTID = "BANNER_PLACEMENTID";
    public static final String BANNER_UNITID = "BANNER_UNITID";
    public static final String VIDEO_PLACEMENTID = "VIDEO_PLACEMENTID";
    public static final String VIDEO_UNITID = "VIDEO_UNITID";
    public static final String INSERTVIDEO_PLACEMENTID = "INSERTVIDEO_PLACEMENTID";
    public static final String INSERTVIDEO_UNITID = "INSERTVIDEO_UNITID";
    //测试ID
    private final String TEST_APPID = "YOUR_TEST_APP_ID";
    private final String TEST_APPKEY = "YOUR_TEST_APP_KEY";
    private final String TEST_BANNER_PLACEMENT = "YOUR_TEST_BANNER_PLACEMENT_ID";
    private final String TEST_BANNER_UNIT = "YOUR_TEST_BANNER_UNIT_ID";
    private final String TEST_VIDEO_PLACEMENT = "YOUR_TEST_VIDEO_PLACEMENT_ID";
    private final String TEST_VIDEO_UNIT = "YOUR_TEST_VIDEO_UNIT_ID";
    private final String TEST_INSERTVIDEO_PLACEMENT = "YOUR_TEST_INSERTVIDEO_PLACEMENT_ID";
    private final String TEST_INSERTVIDEO_UNIT = "YOUR_TEST_INSERTVIDEO_UNIT_ID";
    /**
     * Null until parseServerParam sets them; a field whose JSON key is missing keeps its previous
     * value.
     */
    private String mAppID;
    private String mAppKey;
    private String mBannerPlacement;
    private String mBannerUnit;
    private String mVideoPlacement;
    private String mVideoUnit;
    private String mInsertVideoPlacement;
    private String mInsertVideoUnit;
    //Mtg初始化
    @Override
    public InitReseult init()
    {
        // Nothing waits for the init listener, which only logs; the wrappers below are built and
        // begin loading straight after sdk.init is called.
        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        // mAppID and mAppKey must have been parsed before init, or null credentials are passed
        // here.
        Map<String, String> map = sdk.getMBConfigurationMap(mAppID, mAppKey);
        sdk.init(map, m_activity, new SDKInitStatusListener() {
            @Override
            public void onInitSuccess() {
                SDKLogger.log("MtgConfig succ");
            }

            @Override
            public void onInitFail() {
                SDKLogger.log("MtgConfig fail");
            }
        });
        MtgVideo video = null;
        // A type whose placement or unit is null or empty gets no wrapper, and its slot in the
        // result stays null.
        if(availableADType(ADConstant.ADType.Video))
        {
            video = new MtgVideo(m_activity);
        }
        MtgInsertVideo insert = null;
        if(availableADType(ADConstant.ADType.Interstitial))
        {
            insert = new MtgInsertVideo(m_activity);
        }
        // The interstitial goes first and the video second; the third argument is always null
        // here.
        return new InitReseult(insert,video,null);
    }

    @Override
    protected BaseBanner createBanner(BannerLoadData LoadData) {
        return new MtgBanner(LoadData);
    }

    @Override
    public void parseServerParam(JSONObject serverConfig)
    {
        // A null config leaves every field as it was.
        if(serverConfig == null)
        {
            return;
        }
        // Each key is read on its own, so a missing key only prints a stack trace. For example,
        // JSON with only "appid" and "appkey" updates those two fields and leaves the other six
        // unchanged.
        try {mAppID = serverConfig.getString("appid");} catch (JSONException e) {e.printStackTrace();}
        try {mAppKey = serverConfig.getString("appkey");} catch (JSONException e) {e.printStackTrace();}
        try {mBannerPlacement = serverConfig.getString("banner_placement");} catch (JSONException e) {e.printStackTrace();}
        try {mBannerUnit = serverConfig.getString("banner_unit");} catch (JSONException e) {e.printStackTrace();}
        try {mVideoPlacement = serverConfig.getString("video_placement");} catch (JSONException e) {e.printStackTrace();}
        try {mVideoUnit = serverConfig.getString("video_unit");} catch (JSONException e) {e.printStackTrace();}
        try {mInsertVideoPlacement = serverConfig.getString("insert_placement");} catch (JSONException e) {e.printStackTrace();}
        try {mInsertVideoUnit = serverConfig.getString("insert_unit");} catch (JSONException e) {e.printStackTrace();}
    }

    @Override
    public String createDefaultStrategy()
    {
        JSONObject obj = new JSONObject();
        try {
            // These keys match the ones parseServerParam reads, so a default strategy parses back
            // into the same fields.
            obj.put("platform", ADConstant.ADPlatformConvertToServer(m_adPlatform));
            obj.put("appkey", SDKMgr.isDebug() ? TEST_APPKEY : getMetaValue(APPKEY_KEY));
            obj.put("appid", SDKMgr.isDebug() ? TEST_APPID : getMetaValue(APPID_KEY));
            obj.put("banner_placement", SDKMgr.isDebug() ? TEST_BANNER_PLACEMENT : getMetaValue(BANNER_PLACEMENTID));
            obj.put("banner_unit", SDKMgr.isDebug() ? TEST_BANNER_UNIT : getMetaValue(BANNER_UNITID));
            obj.put("video_placement", SDKMgr.isDebug() ? TEST_VIDEO_PLACEMENT : getMetaValue(VIDEO_PLACEMENTID));
            obj.put("video_unit", SDKMgr.isDebug() ? TEST_VIDEO_UNIT : getMetaValue(VIDEO_UNITID));
            obj.put("insert_placement", SDKMgr.isDebug() ? TEST_INSERTVIDEO_PLACEMENT : getMetaValue(INSERTVIDEO_PLACEMENTID));
            obj.put("insert_unit", SDKMgr.isDebug() ? TEST_INSERTVIDEO_UNIT : getMetaValue(INSERTVIDEO_UNITID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public boolean availableADType(ADConstant.ADType adtype)
    {
        // A type is available only if both of its ids are non-null and non-empty; for example,
        // banner_placement "p" with banner_unit "" gives false. Any type without a case also
        // returns false.
        switch (adtype)
        {
            case Banner:
            {
                if(mBannerPlacement == null || mBannerPlacement.isEmpty() || mBannerUnit == null || mBannerUnit.isEmpty())
                {
                    return false;
                }
                break;
            }
            case Video:
            {
                if(mVideoPlacement == null || mVideoPlacement.isEmpty() || mVideoUnit == null || mVideoUnit.isEmpty())
                {
                    return false;
                }
                break;
            }
            case Interstitial:
            {
                if(mInsertVideoPlacement == null || mInsertVideoPlacement.isEmpty() || mInsertVideoUnit == null || mInsertVideoUnit.isEmpty())
                {
                    return false;
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }
    /**
     * Builds a new map on each call; its values are null when the matching fields were never
     * parsed. MtgBanner reads it in its constructor.
     */
    public Map<String, String> getBannerParam() {
        Map<String, String> bannerMap = new HashMap<>();
        bannerMap.put(BANNER_PLACEMENTID, this.mBannerPlacement);
        bannerMap.put(BANNER_UNITID, this.mBannerUnit);
        return bannerMap;
    }
    /**
     * Same shape as getBannerParam, keyed by the VIDEO_ constants and read by MtgVideo.
     */
    public Map<String, String> getVideoParam() {
        Map<String, String> bannerMap = new HashMap<>();
        bannerMap.put(VIDEO_PLACEMENTID, this.mVideoPlacement);
        bannerMap.put(VIDEO_UNITID, this.mVideoUnit);
        return bannerMap;
    }
    /**
     * Keyed by the INSERTVIDEO_ constants and read by MtgInsertVideo.
     */
    public Map<String, String> getInsertVideoParam() {
        Map<String, String> bannerMap = new HashMap<>();
        bannerMap.put(INSERTVIDEO_PLACEMENTID, this.mInsertVideoPlacement);
        bannerMap.put(INSERTVIDEO_UNITID, this.mInsertVideoUnit);
        return bannerMap;
    }

    /**
     * The activity lifecycle hooks do nothing for this platform.
     */
    @Override
    public void onResume(Activity cur) {

    }

    @Override
    public void onPause(Activity cur) {
    }

    /**
     * This platform has no native ads, so the method always returns null.
     */
    @Override
    protected BaseNative createNative(NativeLoadData LoadData) {
        return null;
    }
}
