/*
 * Holds the ad unit ids for each ad format and decides which formats are enabled. parseServerParam
 * stores the release ids from a server JSON object. createDefaultStrategy builds a JSON object
 * with the same keys, filled from metadata values. availableADType treats a format as enabled only
 * when its release id is non-empty. init uses that check to create only the enabled full-screen
 * formats, after initializing the Mobile Ads SDK. The id getters, which every ad class reads when
 * it issues a request, return the built-in test id in debug mode and the release id otherwise.
 */
package com.cydezo.sdk.ads.admob;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.base.BannerLoadData;
import com.cydezo.sdk.ads.base.BaseBanner;
import com.cydezo.sdk.ads.base.BaseConfig;
import com.cydezo.sdk.ads.base.BaseNative;
import com.cydezo.sdk.ads.base.NativeLoadData;
import com.cydezo.sdk.ads.config.SDKMgr;
import com.cydezo.sdk.utils.SDKLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMobConfig extends BaseConfig {

    /**
     * These are the metadata keys read by createDefaultStrategy. The JSON keys they fill have
     * different names; for example, INTER_KEY fills "insert" and NATIVE_KEY fills "nativead".
     */
    private static final String BANNER_KEY = "BANNER_ID";
    private static final String VIDEO_KEY = "VIDEO_ID";
    private static final String INTER_KEY = "INSERT_ID";
    private static final String NATIVE_KEY = "NATIVE_ID";
    private static final String SPLASH_KEY = "SPLASH_ID";

    /**
     * The constructor sets the test ids, and the getters return them only while SDKMgr.isDebug()
     * is true.
     */
    protected String TestBanner = "";
    protected String TestVideo = "";
    protected String TestInterstitial = "";
    protected String TestNative = "";
    protected String TestSplash = "";
    /**
     * The release ids stay empty until parseServerParam stores them. An empty id disables that
     * format in availableADType.
     */
    protected String ReleaseBannerId = "";
    protected String ReleaseVideoId = "";
    protected String ReleaseInterstitialId = "";
    protected String ReleaseNativeId = "";
    protected String ReleaseSplashId = "";

    public AdMobConfig(Activity activity) {
        super(activity, ADConstant.ADPlatform.AdMob);
        TestBanner = "ca-app-pub-3940256099942544/6300978111";
        TestVideo = "ca-app-pub-3940256099942544/5224354917";
        TestInterstitial = "ca-app-pub-3940256099942544/1033173712";
        TestNative = "ca-app-pub-3940256099942544/2247696110";
        TestSplash = "ca-app-pub-3940256099942544/3419835294";
    }

    @Override
    public BaseConfig.InitReseult init() {
        SDKLogger.log("InitAdmob");
        MobileAds.initialize(m_activity);
        AdMobVideo mVideoAdPlatform = null;
        AdMobInterstitial mInterAdPlatform = null;
        AdMobSplash mSplashAdPlatform = null;
        if (availableADType(ADConstant.ADType.Video)) {
            mVideoAdPlatform = new AdMobVideo(m_activity);
        }
        if (availableADType(ADConstant.ADType.Interstitial)) {
            mInterAdPlatform = new AdMobInterstitial(m_activity);
        }
        if (availableADType(ADConstant.ADType.Splash)) {
            mSplashAdPlatform = new AdMobSplash(m_activity);
        }
        return new BaseConfig.InitReseult(mInterAdPlatform, mVideoAdPlatform, mSplashAdPlatform);
    }

    @Override
    protected BaseBanner createBanner(BannerLoadData data) {
        return new AdMobBanner(data);
    }

    @Override
    protected BaseNative createNative(NativeLoadData data) {
        return new AdMobNative(data);
    }

    @Override
    public void parseServerParam(JSONObject object) {
        if (object == null) {
            return;
        }
        try {
            String id = object.getString("banner");
            ReleaseBannerId = id;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String id = object.getString("nativead");
            ReleaseNativeId = id;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String id = object.getString("video");
            ReleaseVideoId = id;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String id = object.getString("insert");
            ReleaseInterstitialId = id;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String id = object.getString("splash");
            ReleaseSplashId = id;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String createDefaultStrategy() {
        JSONObject object = new JSONObject();
        try {
            // The keys match the ones parseServerParam reads, plus a platform entry converted for
            // the server.
            object.put("platform", ADConstant.ADPlatformConvertToServer(m_adPlatform));
            object.put("banner", getMetaValue(BANNER_KEY));
            object.put("video", getMetaValue(VIDEO_KEY));
            object.put("insert", getMetaValue(INTER_KEY));
            object.put("nativead", getMetaValue(NATIVE_KEY));
            object.put("splash", getMetaValue(SPLASH_KEY));
        } catch (JSONException e) {
            // If a put fails, the keys already written are kept and toString still returns the
            // partial object.
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public boolean availableADType(ADConstant.ADType adtype) {
        switch (adtype) {
            case Banner:
                return ReleaseBannerId != null && !ReleaseBannerId.isEmpty();
            case Video:
                return ReleaseVideoId != null && !ReleaseVideoId.isEmpty();
            case Interstitial:
                return ReleaseInterstitialId != null && !ReleaseInterstitialId.isEmpty();
            case NativeAd:
                return ReleaseNativeId != null && !ReleaseNativeId.isEmpty();
            case Splash:
                return ReleaseSplashId != null && !ReleaseSplashId.isEmpty();
        }
        return false;
    }

    public String getBannerId() {
        // In debug mode the test id is returned whatever the release id is. So a banner enabled by
        // a non-empty release id still loads the test unit while debugging. The chosen id is
        // logged on every call.
        String res = SDKMgr.isDebug() ? TestBanner : ReleaseBannerId;
        SDKLogger.log("getBannerId", res);
        return res;
    }

    public String getVideoId() {
        String res = SDKMgr.isDebug() ? TestVideo : ReleaseVideoId;
        SDKLogger.log("getVideoId", res);
        return res;
    }

    public String getInsertId() {
        String res = SDKMgr.isDebug() ? TestInterstitial : ReleaseInterstitialId;
        SDKLogger.log("getInsertId", res);
        return res;
    }

    public String getNativeId() {
        String res = SDKMgr.isDebug() ? TestNative : ReleaseNativeId;
        SDKLogger.log("getNativeId", res);
        return res;
    }

    public String getSplashId() {
        String res = SDKMgr.isDebug() ? TestSplash : ReleaseSplashId;
        SDKLogger.log("getSplashId", res);
        return res;
    }

}
