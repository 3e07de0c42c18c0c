/*
 * Carries a native placement's id, activity and template view, plus a render object that each
 * instance builds from the activity.
 */
package com.cydezo.sdk.ads.base;

import android.app.Activity;

import com.google.android.ads.nativetemplates.TemplateView;
import com.cydezo.sdk.ads.topon.NativeDemoRender;

public class NativeLoadData {
  public String mPlaceID;
  public TemplateView mTemplateView;
  public Activity mActivity;

  public NativeDemoRender mTopOnNativeRender;

  public NativeLoadData(String id, Activity activity, TemplateView layout) {
    mPlaceID = id;
    mActivity = activity;
    mTemplateView = layout;
    mTopOnNativeRender = new NativeDemoRender(activity);
  }

  /**
   * Defaults to true, so loadNative shows the ad unless told otherwise.
   */
  private boolean mWaitShow = true;

  public void setWaitShow(boolean show) {
    mWaitShow = show;
  }

  public boolean IsWaitShow() {
    return mWaitShow;
  }


}
