/*
 * Configures the base cycle for native ads with the shared retry budget and a 30-second retry
 * pause. It logs platform-tagged copies of its events and can refresh an ad after it has been
 * shown.
 */
package com.cydezo.sdk.ads.base;

import android.os.Handler;
import android.os.Message;

import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.config.SDKMgr;

/**
 * 
 * Native Ad base class.
 *
 */
public abstract class BaseNative extends BaseAd {

  /**
   * Seconds until RefreshNative runs after a show; 0 keeps refresh off.
   */
  protected float mRefreshInterval = 0f;
  protected Handler mRefreshHandler;

  public BaseNative(NativeLoadData data) {
    super(data.mActivity, ADConstant.ADType.NativeAd);
    AutoReload = true;
    MaxReloadCount = SDKMgr.NativeReloadCount;
    ReloadInterval = 30f;
    mRefreshHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        RefreshNative();
      }
    };
  }
  public boolean IsAvailable() {
    return mAdState == ADConstant.ADState.LoadSuccess;
  }

  protected abstract void RefreshNative();

  protected void OnNativeShowSucc() {
    if (mRefreshInterval > 0f) {
      // Posts message 0 so the close handler can cancel it with removeMessages(0).
      mRefreshHandler.sendEmptyMessageDelayed(0, (long) (mRefreshInterval * 1000));
    }
    FirebaseEvent("ad_n_show_suc",false);
    FirebaseEvent("ad_n_show_suc");
  }

  protected void OnNativeClicked() {
    FirebaseEvent("ad_n_click",false);
    FirebaseEvent("ad_n_click");
  }

  @Override
  protected void OnBaseAdClosed() {
    super.OnBaseAdClosed();
    // Only a positive interval could have posted a refresh, so only then is one removed.
    if (mRefreshInterval > 0f) {
      mRefreshHandler.removeMessages(0);
    }
  }

  @Override
  protected void RequestAd() {
    FirebaseEvent("ad_n_req");
  }

  @Override
  protected void OnAdLoadFailed(String msg) {
    super.OnAdLoadFailed(msg);
    FirebaseEvent("ad_n_load_fail");
  }

  @Override
  protected void OnAdLoadSuccess() {
    super.OnAdLoadSuccess();
    FirebaseEvent("ad_n_load_suc");
  }


}
