/*
 * Carries the settings a banner placement is created or reloaded with: place id, host activity,
 * container layout, vertical position, size, and whether to show the ad once it loads.
 */
package com.cydezo.sdk.ads.base;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerLoadData {
  public String mPlaceID;
  public FrameLayout mFrameLayout;
  public Activity mActivity;

  public BaseBanner.BannerPostion mBannerPostion = BaseBanner.BannerPostion.BOTTOM;
  public BaseBanner.BannerSize mBannerSize = BaseBanner.BannerSize.SMART;

  public BannerLoadData(String id, Activity activity, FrameLayout layout) {
    mPlaceID = id;
    mActivity = activity;
    mFrameLayout = layout;
  }

  public void setBannerPostion(BaseBanner.BannerPostion pos) {
    mBannerPostion = pos;
  }

  public void setBannerSize(BaseBanner.BannerSize size) {
    mBannerSize = size;
  }

  /**
   * Defaults to false, so loadBanner only loads the banner unless the caller asks for it to be
   * shown.
   */
  private boolean mWaitShow = false;

  public void setWaitShow(boolean show) {
    mWaitShow = show;
  }

  public boolean IsWaitShow(){
    return mWaitShow;
  }

}
