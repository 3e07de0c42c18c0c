/*
 * Turns an ad strategy into an ordered list of platform configs, then routes ad requests to them
 * through static state. setBuilder runs once per process. It applies a cached strategy, or a
 * default one built for the builder's platform, through InitParam, which creates one BaseConfig
 * per strategy entry. It then asks the server for fresh parameters, and a non-empty answer is only
 * saved to file. For each ad type, init, loadBanner, loadNative, getBanner and getNative use the
 * first config in list order that supports that type. getConfig looks a config up by its exact
 * class.
 */
package com.cydezo.sdk.ads.config;

import android.app.Activity;

import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.admob.AdMobConfig;
import com.cydezo.sdk.ads.base.BannerLoadData;
import com.cydezo.sdk.ads.base.BaseBanner;
import com.cydezo.sdk.ads.base.BaseConfig;
import com.cydezo.sdk.ads.base.BaseInterstitial;
import com.cydezo.sdk.ads.base.BaseNative;
import com.cydezo.sdk.ads.base.BaseSplash;
import com.cydezo.sdk.ads.base.BaseVideo;
import com.cydezo.sdk.ads.base.NativeLoadData;
import com.cydezo.sdk.ads.ironsource.IronsourceConfig;
import com.cydezo.sdk.ads.mtg.MtgConfig;
import com.cydezo.sdk.ads.topon.TopOnConfig;
import com.cydezo.sdk.utils.FireUtils;
import com.cydezo.sdk.utils.SDKLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKMgr {

	private static boolean m_IsRequested;
	private static JSONArray m_ServerStrategy;
	/**
	 * Overwritten by setBuilder from builder.DebugAd, so isDebug reports true only until
	 * setBuilder has run.
	 */
	private static boolean DebugAd = true;
	public static boolean LogOut = true;
	public static final String Version = "3.1.0";
	private static Activity m_Activity;
	private static SDKFileMgr fileMgr;
	private static ADConstant.ADPlatform m_ADPlatform;
	/**
	 * List order is strategy order, and that order sets priority: every lookup below stops at the
	 * first matching config.
	 */
	private static volatile ArrayList<BaseConfig> m_Configs = new ArrayList<BaseConfig>();
	
	public static int SplashReloadCount = 5;
	public static int VideoReloadCount = 5;
	public static int BannerReloadCount = 5;
	public static int InterstitialReloadCount = 5;
	public static int NativeReloadCount = 5;
	
	public static void setBuilder(Activity activity, SDKBuilder builder) {
		// The strategy is set up once per process, as ADMgr.InitAd sets up the ads once.
		if (m_Activity != null) {
			return;
		}
		// Drops any configs so that InitParam fills the list only from the strategy chosen below.
		m_Configs.clear();
		DebugAd = builder.DebugAd;
		// Logging output follows the debug flag, so a non-debug builder turns logging off as well.
		LogOut = builder.DebugAd;

		m_Activity = activity;
		m_ADPlatform = builder.ADPlatform;
		
		// Must exist before InitLocalStrategy reads the cache and before onResponseADParam writes
		// to it.
		fileMgr = new SDKFileMgr(m_Activity);
		
		// Starts empty, so a default strategy put in InitLocalStrategy becomes the only entry.
		m_ServerStrategy = new JSONArray();
		// The local strategy is applied synchronously, so configs exist before the server request
		// below is even sent.
		InitLocalStrategy();
		RequestADParam();
	}
 
	private static void RequestADParam() {
		// Reset to false even though InitParam has just set it to true; only a successful response
		// with code 0 and an empty strategy sets it back to true.
		m_IsRequested = false;
		JSONObject params = new JSONObject();
		try {
			params.put("packageName", FireUtils.getPackageName(m_Activity));
			params.put("version", FireUtils.getVersionName(m_Activity));
			params.put("appId", FireUtils.readMetaDataFromApplication(m_Activity, "com.fire.sdk.APP_ID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The response arrives later through the callback; a failed request only logs and leaves
		// everything as it is.
		SDKRequest.RequestADParam(params, (succ, data)->onResponseADParam(succ, data));
	}
	
	private static void onResponseADParam(boolean succ, String data) {
		SDKLogger.log("onResponseADParam", succ, data);
		if(!succ) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			// Any non-zero code means the response is ignored and isRequested stays false.
			if(json.getInt("code") != 0) {
				return;
			}
			
			JSONArray strategyArray = json.getJSONArray("strategy");
			
			if(strategyArray.length() <= 0) {
				m_IsRequested = true;
			}else {
				// A non-empty strategy is only cached here. InitLocalStrategy picks it up on the
				// app's next start.
				fileMgr.saveLocalStrategy(strategyArray.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			SDKLogger.log("onResponseADParamException->", e);
		}
	}
	
	private static void InitLocalStrategy() {
		String localStrategy = fileMgr.getLocalStrategy();
		SDKLogger.log("localStrategy", localStrategy);
		JSONArray array = new JSONArray();
		// A missing or malformed cache leaves the array empty, which falls through to the default
		// strategy below.
		try {
			array = new JSONArray(localStrategy);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(array.length() > 0) {
			m_ServerStrategy = array;
			InitParam();
		}else {
			String defaultStrategy = "";
			// The builder must set a platform; a null m_ADPlatform makes this switch throw
			// NullPointerException.
			switch (m_ADPlatform) {
			case AdMob:
				defaultStrategy = new AdMobConfig(m_Activity).createDefaultStrategy();
				break;
			case TopOn:
				defaultStrategy = new TopOnConfig(m_Activity).createDefaultStrategy();
				break;
			case IronSource:
				defaultStrategy = new IronsourceConfig(m_Activity).createDefaultStrategy();
				break;
			case MTG:
				defaultStrategy = new MtgConfig(m_Activity).createDefaultStrategy();
				break;
			}
			
			if(defaultStrategy != null && !defaultStrategy.isEmpty()) {
				// The default is stored as a single JSON string element. InitParam reads each
				// element with getString and parses it again, so a default gives a one-entry
				// strategy.
				m_ServerStrategy.put(defaultStrategy);
			}
			
			InitParam();
		}
	}
	
	private static void InitParam() {
		SDKLogger.toast(m_Activity, "策略初始化完成");
		SDKLogger.log("InitParam", m_ServerStrategy);
		m_IsRequested = true;
		// With no strategy entries no config is created, and init then returns null.
		if(m_ServerStrategy == null || m_ServerStrategy.length() <= 0) {
			return;
		}

		for(int i = 0; i < m_ServerStrategy.length(); i++) {
			try {
				String strStrategy = m_ServerStrategy.getString(i);
				// A malformed entry is skipped by the catch below, and the remaining entries are
				// still processed.
				JSONObject jsStrategy = new JSONObject(strStrategy);
				ADConstant.ADPlatform type = ADConstant.ServerConvertToADPlatform(jsStrategy.getString("platform"));
				
				BaseConfig config = null;
				switch (type) {
				case AdMob:
					config = new AdMobConfig(m_Activity);
					break;
				case IronSource:
					config = new IronsourceConfig(m_Activity);
					break;
				case MTG:
					config = new MtgConfig(m_Activity);
					break;
				case TopOn:
					config = new TopOnConfig(m_Activity);
					break;
				}
				
				// Stays null when the platform matched no case, so that entry adds nothing.
				if(config != null) {
					config.parseServerParam(jsStrategy);
					m_Configs.add(config);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static BaseConfig.InitReseult init() {
		// Returns null when no strategy produced a config, so callers must handle the missing
		// result.
		if(m_Configs == null || m_Configs.size() <= 0) {
			return null;
		}
		
		BaseInterstitial interstitial = null;
		BaseVideo video = null;
		BaseSplash splash = null;
		for(int i = 0; i < m_Configs.size(); i++) {
			BaseConfig config = m_Configs.get(i);
			// Every config is initialised, even one whose ads are not chosen. For example, with
			// [IronSource with video only, AdMob with video and interstitial], video comes from
			// IronSource and interstitial comes from AdMob.
			BaseConfig.InitReseult reseult = config.init();
			if(video == null && config.availableADType(ADConstant.ADType.Video)) {
				video = reseult.getVideo();
			}
			
			if(interstitial == null && config.availableADType(ADConstant.ADType.Interstitial)) {
				interstitial = reseult.getInterstitial();
			}
			
			if(splash == null && config.availableADType(ADConstant.ADType.Splash)) {
				splash = reseult.getSplash();
			}
		}
		
		return new BaseConfig.InitReseult(interstitial, video, splash);
	}
	
	public static void loadBanner(BannerLoadData loader) {
		if(loader == null || m_Configs == null || m_Configs.size() <= 0) {
			return;
		}
		
		for(int i = 0; i < m_Configs.size(); i++) {
			BaseConfig config = m_Configs.get(i);
			// Only the first config offering banners is asked to load; later configs are never
			// tried as a fallback.
			if(config.availableADType(ADConstant.ADType.Banner)) {
				config.loadBanner(loader);
				return;
			}
		}
	}
	
	public static void loadNative(NativeLoadData loader) {
		if(loader == null || m_Configs == null || m_Configs.size() <= 0) {
			return;
		}

		for(int i = 0; i < m_Configs.size(); i++) {
			BaseConfig config = m_Configs.get(i);
			if(config.availableADType(ADConstant.ADType.NativeAd)) {
				config.loadNative(loader);
				return;
			}
		}
	}
	
	public static BaseBanner getBanner(String key) {
		if(key == null || key.isEmpty()) {
			return null;
		}
		
		for(int i = 0; i < m_Configs.size(); i++) {
			BaseConfig config = m_Configs.get(i);
			if(config.availableADType(ADConstant.ADType.Banner)) {
				// Returns whatever the first banner-capable config holds for the key, even when
				// that is null, without searching further.
				return config.getBanner(key);
			}
		}
		return null;
	}
	
	public static BaseNative getNative(String key) {
		if(key == null || key.isEmpty()) {
			return null;
		}
		
		for(int i = 0; i < m_Configs.size(); i++) {
			BaseConfig config = m_Configs.get(i);
			if(config.availableADType(ADConstant.ADType.NativeAd)) {
				return config.getNative(key);
			}
		}
		return null;
	}
	
	public static boolean isDebug() {
		return DebugAd;
	}
	
	public static ADConstant.ADPlatform getADPlatform() {
		return m_ADPlatform;
	}
	
	public static boolean isRequested() {
		return m_IsRequested;
	}

	public static <T extends BaseConfig> T getConfig(Class<T> cls) {
		BaseConfig config = null;
		for(int i = 0; i < m_Configs.size(); i++) {
			// Needs an exact class match, so a subclass of cls is not found and the method returns
			// null.
			if(m_Configs.get(i).getClass().equals(cls)) {
				config = m_Configs.get(i);
				break;
			}
		}
		
		if(config == null) {
			return null;
		}
		
		return cls.cast(config);
	}
	
	public static void onResume(Activity activity) {
		// Lifecycle events go to every config, in list order.
		for(int i = 0; i < m_Configs.size(); i++) {
			m_Configs.get(i).onResume(activity);
		}
	}
	
	public static void onPause(Activity activity) {
		for(int i = 0; i < m_Configs.size(); i++) {
			m_Configs.get(i).onPause(activity);
		}
	}
}
