/*
 * Holds the TopOn app credentials and per-type placement IDs, and turns them into ad objects. Test
 * IDs are fixed in the constructor and release IDs come from parseServerParam; init and each
 * getter pick between the two with SDKMgr.isDebug. init starts ATSDK and builds the video,
 * interstitial and splash ads, while banner and native ads are built on demand through
 * createBanner and createNative. createDefaultStrategy writes the same JSON keys that
 * parseServerParam reads, so its output can be fed back as server parameters.
 */
package com.cydezo.sdk.ads.topon;

import android.app.Activity;

import com.anythink.core.api.ATSDK;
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

public class TopOnConfig extends BaseConfig {
    protected final static  String TAG = "TopOnConfig";
    /**
     * Keys passed to getMetaValue when building the default strategy; each one maps to a single
     * JSON field in createDefaultStrategy.
     */
    private static final String APPID_KEY               = "APP_ID";
    private static final String APPKEY_KEY              = "APP_KEY";
    private static final String BANNER_KEY              = "BANNER_ID";
    private static final String VIDEO_KEY               = "VIDEO_ID";
    private static final String INTER_KEY               = "INSERT_ID";
    private static final String NATIVE_KEY              = "NATIVE_ID";
    private static final String SPLASH_KEY              = "SPLASH_ID";

    //测试环境广告id
    protected String TestAppID              = "";
    protected String TestAppKey             = "";
    protected String TestBanner             = "";
    protected String TestVideo              = "";
    protected String TestInterstitial       = "";
    protected String TestNative             = "";
    protected String TestSplash             = "";

    //正式环境广告Id
    protected String ReleaseAppID           = "";
    /**
     * Release values stay empty until parseServerParam fills them, and availableADType treats an
     * empty one as a disabled ad type.
     */
    protected String ReleaseAppKey          = "";
    protected String ReleaseBannerId        = "";
    protected String ReleaseVideoId         = "";
    protected String ReleaseInterstitialId  = "";
    protected String ReleaseNativeId        = "";
    protected String ReleaseSplashId        = "";

    public TopOnConfig(Activity context){
        super(context, ADConstant.ADPlatform.TopOn);

        TestAppID           = "YOUR_TOPON_TEST_APP_ID";
        TestAppKey          = "YOUR_TOPON_TEST_APP_KEY";
        TestBanner          = "YOUR_TOPON_TEST_BANNER_ID";
        TestVideo           = "YOUR_TOPON_TEST_VIDEO_ID";
        TestInterstitial    = "YOUR_TOPON_TEST_INTERSTITIAL_ID";
        TestNative          = "YOUR_TOPON_TEST_NATIVE_ID";
        TestSplash          = "YOUR_TOPON_TEST_SPLASH_ID";
    }

    @Override
    public InitReseult init() {
        SDKLogger.log("InitTopOn");

        ATSDK.setNetworkLogDebug(SDKMgr.isDebug());
        ATSDK.integrationChecking(m_activity);
        // Debug builds initialise with the test credentials; other builds use the release
        // credentials read from the server parameters.
        String appID    = SDKMgr.isDebug() ? TestAppID : ReleaseAppID;
        String appKey   = SDKMgr.isDebug() ? TestAppKey : ReleaseAppKey;
        ATSDK.init(m_activity,appID,appKey);

        TopOnVideo topOnVideo = null;
        TopOnInterstitial topOnInterstitial = null;
        TopOnSplash topOnSplash = null;
        // availableADType checks release IDs only, so even in debug mode an ad object is created
        // only when its release ID was parsed before init. A type left out is passed to
        // InitReseult as null.
        if (availableADType(ADConstant.ADType.Video))
        {
            topOnVideo = new TopOnVideo(m_activity);
        }
        if (availableADType(ADConstant.ADType.Interstitial))
        {
            topOnInterstitial = new TopOnInterstitial(m_activity);
        }
        if (availableADType(ADConstant.ADType.Splash))
        {
            topOnSplash = new TopOnSplash(m_activity);
        }

        InitReseult result = new InitReseult(topOnInterstitial,topOnVideo,topOnSplash);

        return result;
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }



    /**
     * Called by the base class with load data; the new TopOnBanner calls CheckRequestAd from its
     * own constructor.
     */
    @Override
    protected BaseBanner createBanner(BannerLoadData loadData) {
        return new TopOnBanner(loadData);
    }

    @Override
    protected BaseNative createNative(NativeLoadData loadData) {
        return  new TopOnNative(loadData);
    }

    @Override
    public void parseServerParam(JSONObject jsonData) {
        // A null object leaves every release ID unchanged.
        if(jsonData == null){
            return;
        }

        // Each key is read in its own try block, so a missing key only logs a stack trace and
        // leaves that one ID at its previous value, while the remaining keys are still parsed.
        try{
            ReleaseAppID = jsonData.getString("appid");
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            ReleaseAppKey = jsonData.getString("appkey");
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            ReleaseBannerId = jsonData.getString("banner");
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            ReleaseNativeId = jsonData.getString("nativead");
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            ReleaseVideoId = jsonData.getString("video");
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            ReleaseInterstitialId = jsonData.getString("insert");
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            ReleaseSplashId = jsonData.getString("splash");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public String createDefaultStrategy() {
        JSONObject jsonObject = new JSONObject();
        try {

            // Key names here must match those that parseServerParam reads, e.g. the interstitial
            // ID goes under insert and the native ID under nativead.
            jsonObject.put("platform", ADConstant.ADPlatformConvertToServer(m_adPlatform));
            jsonObject.put("appid",getMetaValue(APPID_KEY));
            jsonObject.put("appkey",getMetaValue(APPKEY_KEY));
            jsonObject.put("banner",getMetaValue(BANNER_KEY));
            jsonObject.put("video",getMetaValue(VIDEO_KEY));
            jsonObject.put("insert",getMetaValue(INTER_KEY));
            jsonObject.put("nativead",getMetaValue(NATIVE_KEY));
            jsonObject.put("splash",getMetaValue(SPLASH_KEY));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  jsonObject.toString();
    }

    @Override
    public boolean availableADType(ADConstant.ADType type) {
        // Banner and NativeAd are reported here even though init does not build them; they are
        // created later via createBanner and createNative. Any other type returns false.
        switch (type){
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

    /**
     * Each getter returns the test ID in debug mode and the release ID otherwise, matching the
     * credentials chosen in init.
     */
    public String getVideoId(){
        return SDKMgr.isDebug() ? TestVideo : ReleaseVideoId;
    }
    public String getInterstitialId(){
        return SDKMgr.isDebug() ? TestInterstitial : ReleaseInterstitialId;
    }
    public String getSplashId(){
        return SDKMgr.isDebug() ? TestSplash : ReleaseSplashId;
    }
    public String getBannerId(){
        return SDKMgr.isDebug() ? TestBanner : ReleaseBannerId;
    }
    public String getNativeId(){
        return SDKMgr.isDebug() ? TestNative : ReleaseNativeId;
    }

}
