package com.cydezo.sdk.ads.config;

import android.app.Activity;

import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.utils.FireUtils;
import com.cydezo.sdk.utils.SDKLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the ad strategy (a JSON array string) in the app's file ADConstant.LOCALSTRATEGY_FILE.
 */
public class SDKFileMgr {

	private final File mFile;

	public SDKFileMgr(Activity activity) {
		mFile = new File(activity.getFilesDir(), ADConstant.LOCALSTRATEGY_FILE);
	}

	/**
	 * Returns "" when no strategy is kept, so the caller's JSON parse fails with JSONException.
	 */
	public String getLocalStrategy() {
		byte[] data = mFile.exists() ? FireUtils.readFile(mFile) : null;
		return data == null ? "" : new String(data, StandardCharsets.UTF_8);
	}

	public void saveLocalStrategy(String strategy) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(mFile);
			out.write(strategy.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			SDKLogger.error("saveLocalStrategy", e);
		} finally {
			FireUtils.closeQuietly(out);
		}
	}
}
