/*
 * Holds the IronSource app key and placement IDs parsed from one strategy entry, and exposes them
 * to the banner, interstitial and video classes. Each ad type counts as available only when its
 * placement ID is non-empty. createDefaultStrategy writes the same JSON keys that parseServerParam
 * reads, filling them from getMetaValue. SDKMgr calls parseServerParam before init, so init
 * already knows which ad types to create.
 */
package com.cydezo.sdk.ads.ironsource;

import android.app.Activity;

import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.base.BannerLoadData;
import com.cydezo.sdk.ads.base.BaseBanner;
import com.cydezo.sdk.ads.base.BaseConfig;
import com.cydezo.sdk.ads.base.BaseNative;
import com.cydezo.sdk.ads.base.NativeLoadData;
import com.cydezo.sdk.ads.config.SDKMgr;
import com.cydezo.sdk.utils.SDKLogger;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class IronsourceConfig extends BaseConfig {

	private final String APP_KEY = "APP_KEY";
	private final String VIDEO_PLACEMENTID = "VIDEO_PLACEMENTID";
	private final String BANNER_PLACEMENTID = "BANNER_PLACEMENTID";
	private final String INSERT_PLACEMENTID = "INSERT_PLACEMENTID";
	
	/**
	 * Empty strings mean "not configured" until parseServerParam fills these fields.
	 */
	private String m_AppKey = "";
	private String m_VideoPlacementID = "";
	private String m_InsertPlacementID = "";
	private String m_BannerPlacementID = "";
	
	public IronsourceConfig(Activity activity) {
		super(activity, ADConstant.ADPlatform.IronSource);
	}
	

	@Override
	public BaseConfig.InitReseult init() {
		SDKLogger.log("InitIronsource");
		IronsourceVideo video = null;
		// The video and interstitial objects register their IronSource listeners in their
		// constructors, so they are built before IronSource.init runs.
		if(availableADType(ADConstant.ADType.Video)) {
			video = new IronsourceVideo(m_activity);
		}
		
		IronsourceInterstitial interstitial = null;
		if(availableADType(ADConstant.ADType.Interstitial)) {
			interstitial = new IronsourceInterstitial(m_activity);
		}
		
		// Consent is always set to true before initialisation.
		IronSource.setConsent(true);
		
		
		if (SDKMgr.isDebug()) {
            // Runs only in debug mode, checking the integration against the activity.
            IntegrationHelper.validateIntegration(m_activity);
        }
		
		IronSource.init(m_activity, m_AppKey);
		// The interstitial is requested only after init, because its RequestAd calls
		// IronSource.loadInterstitial.
		if(interstitial !=  null) {
			interstitial.CheckRequestAd();
		}
		
		// Splash is always null, since availableADType never reports Splash for this platform.
		return new BaseConfig.InitReseult(interstitial, video, null);
	}

	@Override
	protected BaseBanner createBanner(BannerLoadData data) {
		return new IronsourceBanner(data);
	}

	@Override
	protected BaseNative createNative(NativeLoadData data) {
		// IronSource provides no native ads here, which matches availableADType returning false
		// for NativeAd.
		return null;
	}

	@Override
	public void parseServerParam(JSONObject json) {
		if(json == null) {
			return;
		}
		
		// Each key is read in its own try, so a missing key keeps that field's previous value
		// (initially empty) while the other keys are still read.
		try {
			m_AppKey = json.getString("appkey");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			m_VideoPlacementID = json.getString("video");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			m_InsertPlacementID = json.getString("insert");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			m_BannerPlacementID = json.getString("banner");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String createDefaultStrategy() {
		JSONObject json = new JSONObject();
		try {
			// The platform name must convert back through ServerConvertToADPlatform in
			// SDKMgr.InitParam, or the default entry creates no config.
			json.put("platform", ADConstant.ADPlatformConvertToServer(ADConstant.ADPlatform.IronSource));
			json.put("appkey", getMetaValue(APP_KEY));
			json.put("video", getMetaValue(VIDEO_PLACEMENTID));
			
			json.put("insert", getMetaValue(INSERT_PLACEMENTID));
			json.put("banner", getMetaValue(BANNER_PLACEMENTID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return json.toString();
	}
	
	@Override
	public boolean availableADType(ADConstant.ADType type) {
		// Only Banner, Interstitial and Video can be true; every other type falls through to
		// false.
		switch (type) {
		case Banner:
			return (m_BannerPlacementID != null && !m_BannerPlacementID.isEmpty());
		case Interstitial:
			return (m_InsertPlacementID != null && !m_InsertPlacementID.isEmpty());
		case Video:
			return (m_VideoPlacementID != null && !m_VideoPlacementID.isEmpty());
		}
		
		return false;
	}
	
	public String getVideoPlacementID() {
		// Null is turned into an empty string, so callers can safely test isEmpty to choose the
		// default-placement call.
		String placementID = m_VideoPlacementID;
		if(placementID == null) {
			placementID = "";
		}
		SDKLogger.log("getVideoPlacementID", placementID);
		return placementID;
	}
	
	public String getInsertPlacementID() {
		String placementID = m_InsertPlacementID;
		if(placementID == null) {
			placementID = "";
		}
		SDKLogger.log("getInsertPlacementID", placementID);
		return placementID;
	}
	
	public String getBannerPlacementID() {
		String placementID = m_BannerPlacementID;
		if(placementID == null) {
			placementID = "";
		}
		SDKLogger.log("getBannerPlacementID", placementID);
		return placementID;
	}

	@Override
	public void onResume(Activity activity) {
		// Forwards the lifecycle event to the IronSource SDK, which is shared by all three ad
		// classes.
		IronSource.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		IronSource.onPause(activity);
	}
}
