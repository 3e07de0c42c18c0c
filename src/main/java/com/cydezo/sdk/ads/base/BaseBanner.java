/*
 * Adapts the base ad cycle to banners placed in a FrameLayout. It sets the retry budget, keeps
 * position and size, builds layout params for the container, and logs platform-tagged analytics
 * events next to the untagged ones BaseAd logs. After a successful show it can schedule a refresh
 * through mRefreshHandler, which is cancelled when the banner closes.
 */
package com.cydezo.sdk.ads.base;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.config.SDKMgr;

public abstract class BaseBanner extends BaseAd {

  /**
   * Refresh period in seconds. At 0 no refresh is scheduled; at 15f, RefreshBanner would run 15000
   * ms after a show.
   */
  protected float mRefreshInterval = 0f;
  protected Handler mRefreshHandler;

  public BaseBanner(BannerLoadData data) {
    super(data.mActivity, ADConstant.ADType.Banner);
    this.m_Layout = data.mFrameLayout;
    AutoReload = true;
    // The retry budget comes from the shared SDKMgr setting, and the pause between retries is 30
    // seconds.
    MaxReloadCount = SDKMgr.BannerReloadCount;
    ReloadInterval = 30f;
    SetAdPosition(data.mBannerPostion);
    SetBannerSize(data.mBannerSize);
    mRefreshHandler = new Handler() {

      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        RefreshBanner();
      }
    };
  }

  // Banner参数
  protected BannerPostion m_HPositon = BannerPostion.CENTER;
  protected BannerPostion m_VPositon = BannerPostion.BOTTOM;
  protected BannerSize mBannerSize = BannerSize.SMART;

  protected FrameLayout m_Layout;

  public void SetAdPosition(BannerPostion pos) {
    m_VPositon = pos;
  }

  public void SetBannerSize(BannerSize size) {
    mBannerSize = size;
  }

  /**
   * Spans the parent width with content height. TOP and BOTTOM set the gravity, while LEFT, RIGHT
   * and CENTER leave it unset.
   */
  protected FrameLayout.LayoutParams getBannerActivityParams() {
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    switch (m_VPositon) {
      case BOTTOM:
        params.gravity = Gravity.BOTTOM;
        break;
      case TOP:
        params.gravity = Gravity.TOP;
        break;
      default:
        break;
    }
    return params;
  }

  /**
   * Fills the container and centers the banner view inside it.
   */
  protected FrameLayout.LayoutParams getBannerLayoutParams() {
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
    params.gravity = Gravity.CENTER;
    return params;
  }

  public boolean IsAvailable() {
    return mAdState == ADConstant.ADState.LoadSuccess;
  }

  protected abstract void RefreshBanner();

  protected void OnBannerShowSucc() {
    if (mRefreshInterval > 0f) {
      mRefreshHandler.sendEmptyMessageDelayed(0, (long) (mRefreshInterval * 1000));
    }
    FirebaseEvent("ad_b_show_suc", false);
    FirebaseEvent("ad_b_show_suc");
  }

  protected void OnBannerClicked() {
    FirebaseEvent("ad_b_click", false);
    FirebaseEvent("ad_b_click");
  }

  @Override
  protected void OnBaseAdClosed() {
    super.OnBaseAdClosed();
    if (mRefreshInterval > 0f) {
      mRefreshHandler.removeMessages(0);
    }
  }

  @Override
  protected void RequestAd() {
    // Logs only the platform-tagged request event, because CheckRequestAd has already logged the
    // untagged one.
    FirebaseEvent("ad_b_req");
  }

  @Override
  protected void OnAdLoadFailed(String msg) {
    super.OnAdLoadFailed(msg);
    FirebaseEvent("ad_b_load_fail");
  }

  @Override
  protected void OnAdLoadSuccess() {
    super.OnAdLoadSuccess();
    FirebaseEvent("ad_b_load_suc");
  }

  public enum BannerSize {
    SMALL, LARGE, RECTANGLE, SMART;
  }

  public enum BannerPostion {
    TOP, BOTTOM, LEFT, RIGHT,
    CENTER;
  }

}
