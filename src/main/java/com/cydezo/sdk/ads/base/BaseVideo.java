/*
 * Configures the base cycle for video ads with the shared retry budget and a 30-second retry
 * pause. Subclasses report shows and completed watches through the two event helpers.
 */
package com.cydezo.sdk.ads.base;

import android.app.Activity;

import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.config.SDKMgr;

public abstract class BaseVideo extends BaseAd {

  public BaseVideo(Activity activity) {
    super(activity, ADConstant.ADType.Video);
    AutoReload = true;
    MaxReloadCount = SDKMgr.VideoReloadCount;
    ReloadInterval = 30f;
  }

  /**
   * A video can be shown only in LoadSuccess, so otherwise Show answers false at once.
   */
  public boolean IsAvailable() {
    return mAdState == ADConstant.ADState.LoadSuccess;
  }


  @Override
  protected void RequestAd() {
    FirebaseEvent("ad_v_req");
  }

  @Override
  protected void OnAdLoadFailed(String msg) {
    super.OnAdLoadFailed(msg);
    FirebaseEvent("ad_v_load_fail");
  }

  @Override
  protected void OnAdLoadSuccess() {
    super.OnAdLoadSuccess();
    FirebaseEvent("ad_v_load_suc");
  }

  protected void OnVideoShowSucc() {
    FirebaseEvent("ad_v_show_suc", false);
    FirebaseEvent("ad_v_show_suc");
  }

  protected void OnVideoWatchSucc() {
    FirebaseEvent("ad_v_watch_suc", false);
    FirebaseEvent("ad_v_watch_suc");
  }


}
