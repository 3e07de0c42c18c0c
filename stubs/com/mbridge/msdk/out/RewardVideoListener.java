// Stand-in for the Mintegral SDK, which no registry serves: it loads no ads, and every load reports
// no fill later on the main thread.
package com.mbridge.msdk.out;

public interface RewardVideoListener {
    void onLoadSuccess(String placementId, String unitId);

    void onVideoLoadSuccess(String placementId, String unitId);

    void onVideoLoadFail(String message);

    void onAdShow();

    void onAdClose(boolean rewarded, String rewardName, float rewardAmount);

    void onShowFail(String message);

    void onVideoAdClicked(String placementId, String unitId);

    void onVideoComplete(String placementId, String unitId);

    void onEndcardShow(String placementId, String unitId);
}
