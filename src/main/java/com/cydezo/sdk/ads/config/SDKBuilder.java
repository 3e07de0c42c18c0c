/*
 * Carries the settings that SDKMgr.setBuilder reads: the debug flag and the ad platform.
 */
package com.cydezo.sdk.ads.config;

import com.cydezo.sdk.ads.ADConstant;

public class SDKBuilder {

	/**打开广告测试模式**/
	public boolean DebugAd = false;
	public ADConstant.ADPlatform ADPlatform;
}
