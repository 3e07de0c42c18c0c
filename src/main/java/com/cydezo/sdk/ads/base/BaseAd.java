/*
 * Runs the shared load, show, retry and close cycle for each ad type and leaves the network work
 * to subclasses through RequestAd, ShowAd, HideAd and IsAvailable. CheckRequestAd starts a request
 * only when the state in mAdState allows one. Subclasses report back through OnAdLoadSuccess,
 * OnAdLoadFailed and OnBaseAdClosed, which update the state, log analytics events and may show or
 * reload the ad. A failed load posts a retry on mRetryHandler, which calls CheckRequestAd again.
 * WaitShow and _callBack connect a Show call made before the ad is ready to the later load success
 * or close.
 */
package com.cydezo.sdk.ads.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.ADConstant.ADState;
import com.cydezo.sdk.ads.ADConstant.ADType;
import com.cydezo.sdk.ads.FirebaseMgr;
import com.cydezo.sdk.utils.SDKLogger;

public abstract class BaseAd {

  protected Activity mActivity;

  /**
   * Goes from None to Loading, then to LoadSuccess or LoadFailed, and back to None on close;
   * PreloadAd reads it to decide whether a request may start.
   */
  protected ADState mAdState;

  /**
   * True when a show was requested before the ad had loaded; OnAdLoadSuccess then repeats the
   * show.
   */
  protected boolean WaitShow;
  protected boolean mAdResult;

  protected Handler mRetryHandler;

  private ADType AdType;

  protected AdShowCallback _callBack = null;

  public BaseAd(Activity activity, ADType type) {
    mActivity = activity;
    AdType = type;
    mAdState = ADState.None;
    WaitShow = false;
    mAdResult = false;
    // Bound to the looper of the thread that builds the ad. Any message it receives triggers a new
    // load attempt; OnAdLoadFailed posts these as message 0.
    mRetryHandler = new Handler() {

      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        CheckRequestAd();
      }
    };
    SDKLogger.log("BaseAd init=" + type);
  }

  /**
   * 广告是否就绪
   */
  public abstract boolean IsAvailable();

  /**
   * 预加载广告
   */
  public void CheckRequestAd() {
    // PreloadAd returns false while a load is running or an ad is ready, so repeated calls never
    // stack requests.
    if (!PreloadAd()) {
      return;
    }

    switch (AdType) {
      case Interstitial:
        FirebaseEvent("ad_i_req", false);
        break;
      case Video:
        FirebaseEvent("ad_v_req", false);
        break;
      case Banner:
        FirebaseEvent("ad_b_req", false);
        break;
      case NativeAd:
        FirebaseEvent("ad_n_req", false);
        break;
      case Splash:
        FirebaseEvent("ad_s_req", false);
        break;
      default:
        break;
    }

    RequestAd();
  }

  /**
   * Returns true only when a new request should start, and sets the state to Loading first. An ad
   * that is already available is marked LoadSuccess again instead.
   */
  protected boolean PreloadAd() {
    if (mAdState == ADState.Loading) {
      return false;
    }
    if (IsAvailable()) {
      mAdState = ADState.LoadSuccess;
      return false;
    }
    mAdState = ADState.Loading;

    return true;
  }


  public void Show() {
    this.Show(null);
  }

  public void Show(AdShowCallback callback) {
    // Cleared so that a callback answered before the ad shows reports false.
    mAdResult = false;
    _callBack = callback;
    switch (AdType) {
      case Interstitial:
        WaitShow = false;
        break;
      case Video:
        WaitShow = false;
        break;
      case Banner:
        // Banner显示
        // 加载成功后显示
        WaitShow = true;
        break;
      case NativeAd:
        // 原生广告显示
        // 加载成功后显示
        WaitShow = true;
        break;
      case Splash:
        // 开屏广告显示
        // 加载成功后显示
        WaitShow = true;
        break;
      default:
        break;
    }

    if (IsAvailable()) {
      ShowAd();
    } else {
      // Interstitial and video answer at once with false when nothing is ready. Banner, native and
      // splash keep the callback until the load succeeds and OnAdLoadSuccess calls Show again.
      if (!WaitShow && _callBack != null) {
        _callBack.OnAdShowResult(mAdResult);
        _callBack = null;
      }
      CheckRequestAd();
    }
  }

  protected abstract void ShowAd();

  public void Hide() {
    HideAd();
    // Cancels any scheduled load retry (message 0) and any pending show.
    WaitShow = false;
    mRetryHandler.removeMessages(0);
  }

  protected abstract void HideAd();

  protected abstract void RequestAd();

  protected void OnAdLoadSuccess() {
    mAdState = ADState.LoadSuccess;
    SDKLogger.toast(mActivity, AdType + " LoadSucc");
    switch (AdType) {
      case Interstitial:
        SDKLogger.log("Interstitial LoadSucc " + WaitShow);
        FirebaseEvent("ad_i_load_suc", false);
        break;
      case Video:
        SDKLogger.log("Video LoadSucc " + WaitShow);
        FirebaseEvent("ad_v_load_suc", false);
        break;
      case Banner:
        SDKLogger.log("Banner LoadSucc " + WaitShow);
        FirebaseEvent("ad_b_load_suc", false);
        break;
      case NativeAd:
        SDKLogger.log("NativeAd LoadSucc " + WaitShow);
        FirebaseEvent("ad_n_load_suc", false);
        break;
      case Splash:
        SDKLogger.log("Splash LoadSucc " + WaitShow);
        FirebaseEvent("ad_s_load_suc", false);
        break;
      default:
        break;
    }

    // The state is already LoadSuccess here, so for the subclasses shown, whose IsAvailable reads
    // that state, the repeated Show reaches ShowAd.
    if (WaitShow) {
      Show(_callBack);
    }

    CurReloadCount = 0;
    _needRetry = false;
  }

  protected boolean AutoReload = false;
  protected float ReloadInterval = 30.0f;// 最小重试间隔
  protected int MaxReloadCount = 5;// 最多自动加载5次
  private int CurReloadCount = 0;
  private boolean _needRetry = false;

  protected void OnAdLoadFailed(String msg) {
    mAdState = ADState.LoadFailed;
    switch (AdType) {
      case Interstitial:
        SDKLogger.log("Interstitial LoadFailed " + msg);
        FirebaseEvent("ad_i_load_fail", false);
        break;
      case Video:
        SDKLogger.log("Video LoadFailed " + msg);
        FirebaseEvent("ad_v_load_fail", false);
        break;
      case Banner:
        SDKLogger.log("Banner LoadFailed " + msg);
        FirebaseEvent("ad_b_load_fail", false);
        break;
      case NativeAd:
        SDKLogger.log("NativeAd LoadFailed " + msg);
        FirebaseEvent("ad_n_load_fail", false);
        break;
      case Splash:
        SDKLogger.log("Splash LoadFailed " + msg);
        FirebaseEvent("ad_s_load_fail", false);
        break;
      default:
        break;

    }
    // Each failure schedules one retry after ReloadInterval seconds until the budget is spent.
    // With 30f and 5, that is up to five retries, each posted 30000 ms after its failure; a
    // success resets the count.
    if (CurReloadCount < MaxReloadCount) {
      CurReloadCount++;
      mRetryHandler.sendEmptyMessageDelayed(0, (long) (ReloadInterval * 1000));
    }
  }

  protected void OnBaseAdClosed() {
    WaitShow = false;
    mAdState = ADState.None;
    if (_callBack != null) {
      _callBack.OnAdShowResult(mAdResult);
    }
    _callBack = null;

    // Every type except Banner starts the next load right after closing, once the callback has
    // received mAdResult.
    switch (AdType) {
      case Interstitial:
        SDKLogger.log("Interstitial Closed " + mAdResult);
        FirebaseEvent("ad_i_close", false);
        CheckRequestAd();
        break;
      case Video:
        SDKLogger.log("Video Closed " + mAdResult);
        CheckRequestAd();
        break;
      case Banner:
        SDKLogger.log("Banner Closed " + mAdResult);
        break;
      case NativeAd:
        SDKLogger.log("NativeAd Closed " + mAdResult);
        CheckRequestAd();
        break;
      case Splash:
        SDKLogger.log("Splash Closed " + mAdResult);
        CheckRequestAd();
        break;
      default:
        break;

    }

  }

  protected void FirebaseEvent(String id){
    FirebaseEvent(id,true);
  }

  /**
   * With showPlatform set, the event id gets an underscore and a platform name. That name comes
   * from the runtime subclass name through ADConstant.getADPlatformDis, so one base event splits
   * per platform.
   */
  protected void FirebaseEvent(String id,boolean showPlatform){
    String platform = this.getClass().getSimpleName();
    platform = ADConstant.getADPlatformDis(platform);
    if (showPlatform) {
      FirebaseMgr.I().LogEvent(id + "_" + platform);
    } else {
      FirebaseMgr.I().LogEvent(id);
    }
  }
  
}
