/*
 * Configures the base cycle for interstitials with the shared retry budget and a 30-second retry
 * pause, and logs each event a second time tagged with the ad platform. Subclasses report shows
 * and clicks through OnInterstitialShowSucc and OnInterstitalClicked.
 */
package com.cydezo.sdk.ads.base;

import android.app.Activity;

import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.config.SDKMgr;

public abstract class BaseInterstitial extends BaseAd {

  public BaseInterstitial(Activity activity) {
    super(activity, ADConstant.ADType.Interstitial);
    AutoReload = true;
    MaxReloadCount = SDKMgr.InterstitialReloadCount;
    ReloadInterval = 30f;
  }

  /**
   * Ready only after a reported load success; closing resets the state to None.
   */
  public boolean IsAvailable() {
    return mAdState == ADConstant.ADState.LoadSuccess;
  }

  @Override
  protected void RequestAd() {
    FirebaseEvent("ad_i_req");
  }

  @Override
  protected void OnAdLoadSuccess() {
    super.OnAdLoadSuccess();
    FirebaseEvent("ad_i_load_suc");
  }

  @Override
  protected void OnAdLoadFailed(String msg) {
    super.OnAdLoadFailed(msg);
    FirebaseEvent("ad_i_load_fail");
  }

  @Override
  protected void OnBaseAdClosed() {
    super.OnBaseAdClosed();
    FirebaseEvent("ad_i_close");
  }

  protected void OnInterstitialShowSucc() {
    FirebaseEvent("ad_i_show_suc", false);
    FirebaseEvent("ad_i_show_suc");
  }

  protected void OnInterstitalClicked() {
    FirebaseEvent("ad_i_click", false);
    FirebaseEvent("ad_i_click");
  }

}
