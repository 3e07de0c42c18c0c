/*
 * Holds what every ad-platform config shares: reading platform-scoped manifest metadata, and
 * caching banner and native ads per placement id. Subclasses build the interstitial, video and
 * splash ads in init and return them together as an InitReseult. They create banner and native
 * instances on demand through createBanner and createNative, which loadBanner and loadNative call
 * only for an id not yet cached.
 */
package com.cydezo.sdk.ads.base;

import android.app.Activity;

import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.utils.FireUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseConfig {

  protected static final String BASE_KEY = "com.fire.sdk";
  protected static final String TAG = "BaseConfig";

  public static class InitReseult {

    public InitReseult(BaseInterstitial ia, BaseVideo va, BaseSplash sv) {
      mInterstitial = ia;
      mVideo = va;
      mSplash = sv;
    }

    private BaseInterstitial mInterstitial;
    private BaseVideo mVideo;

    private BaseSplash mSplash;

    public BaseVideo getVideo() {
      return mVideo;
    }

    public BaseInterstitial getInterstitial() {
      return mInterstitial;
    }

    public BaseSplash getSplash() {
      return mSplash;
    }
  }

  public BaseConfig(Activity activity, ADConstant.ADPlatform platform) {
    m_adPlatform = platform;
    m_activity = activity;
  }

  public abstract String createDefaultStrategy();

  public abstract void parseServerParam(JSONObject server);

  public abstract boolean availableADType(ADConstant.ADType ADType);

  /***
   * 初始化
   */
  public abstract InitReseult init();;

  public abstract void onPause(Activity mActivity);

  public abstract void onResume(Activity mActivity);

  /**
   * The platform set by this config's constructor, and getMetaValue reads that value.
   */
  protected ADConstant.ADPlatform m_adPlatform = ADConstant.ADPlatform.None;
  protected Activity m_activity;

  /**
   * Builds the key from BASE_KEY, the platform key and the given name. For example, key "app_id"
   * reads "com.fire.sdk.<platform key>.app_id".
   */
  protected String getMetaValue(String key) {
    String metaKey = "";
    metaKey = BASE_KEY + "." + ADConstant.getPlatfromKey(m_adPlatform) + "." + key;
    return FireUtils.readMetaDataFromApplication(m_activity, metaKey);
  }

  protected Map<String, BaseBanner> bannerMap = new HashMap<>();
  protected Map<String, BaseNative> nativeMap = new HashMap<>();

  /**
   * Returns null for a placement that was never loaded.
   */
  public BaseBanner getBanner(String id) {
    BaseBanner banner = bannerMap.get(id);
    return banner;
  }

  public BaseNative getNative(String id) {
    BaseNative nv = nativeMap.get(id);
    return nv;
  }

  protected abstract BaseBanner createBanner(BannerLoadData data);

  protected abstract BaseNative createNative(NativeLoadData data);

  public void loadBanner(BannerLoadData data) {
    BaseBanner banner = (BaseBanner) bannerMap.get(data.mPlaceID);
    // A cached banner is reused. It reloads only if it is neither loading nor ready, and it shows
    // when the data asks for that.
    if (banner != null) {
      // 加载 banner
      banner.CheckRequestAd();
      if (data.IsWaitShow()) {
        banner.Show();
      }
      return;
    }

    banner = createBanner(data);
    // A null from createBanner leaves the map unchanged, so a later call tries again.
    if (banner == null) {
      return;
    }
    banner.SetAdPosition(data.mBannerPostion);
    bannerMap.put(data.mPlaceID, banner);
    // A new banner without wait-show is only stored; this method starts no request for it.
    if (data.IsWaitShow()) {
      banner.Show();
    }
  }

  public void loadNative(NativeLoadData data) {
    BaseNative nv = getNative(data.mPlaceID);
    if (nv != null) {
      nv.CheckRequestAd();
      if (data.IsWaitShow()) {
        nv.Show();
      }
      return;
    }

    nv = createNative(data);
    if (nv == null) {
      return;
    }
    nativeMap.put(data.mPlaceID, nv);
    if (data.IsWaitShow()) {
      nv.Show();
    }
  }

}
