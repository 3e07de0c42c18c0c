/*
 * Configures the base cycle for splash ads with the shared retry budget and a 30-second retry
 * pause, and adds platform-tagged analytics events.
 */
package com.cydezo.sdk.ads.base;

import android.app.Activity;

import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.config.SDKMgr;

/**
 * 开屏广告
 *
 */
public abstract class BaseSplash extends BaseAd {

  public BaseSplash(Activity activity) {
    super(activity, ADConstant.ADType.Splash);
    AutoReload = true;
    MaxReloadCount = SDKMgr.SplashReloadCount;
    ReloadInterval = 30f;
  }

  public boolean IsAvailable() {
    return mAdState == ADConstant.ADState.LoadSuccess;
  }

  @Override
  protected void RequestAd() {
    FirebaseEvent("ad_s_req");
  }

  @Override
  protected void OnAdLoadSuccess() {
    super.OnAdLoadSuccess();
    FirebaseEvent("ad_s_load_suc");
  }

  @Override
  protected void OnAdLoadFailed(String msg) {
    super.OnAdLoadFailed(msg);
    FirebaseEvent("ad_s_load_fail");
  }

  @Override
  protected void OnBaseAdClosed() {
    // BaseAd logs no untagged close event for splash, so only the tagged one is sent here. The
    // base close has already started the next load.
    super.OnBaseAdClosed();
    FirebaseEvent("ad_s_close");
  }

  protected void OnSplashShowSucc() {
    FirebaseEvent("ad_s_show_suc",false);
    FirebaseEvent("ad_s_show_suc");
  }

  protected void OnSplashClicked() {
    FirebaseEvent("ad_s_click",false);
    FirebaseEvent("ad_s_click");
  }

}
