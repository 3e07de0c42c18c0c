/*
 * Wraps FirebaseAnalytics in one shared instance that logs named events with a Bundle of
 * parameters and echoes each event to EsLog under the Firebase-event tag. initialize must run
 * first, because every logging method uses the analytics field that it sets.
 */
package com.pelvorix.vbox.main.analytics;

import android.content.Context;
import android.os.Bundle;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * firebase统计工具
 */
public class FirebaseTracker {

	private FirebaseAnalytics analytics;

	private FirebaseTracker() {
	}

	/**
	 * The holder class is initialised on the first getInstance call, so the single instance is
	 * created lazily and only once.
	 */
	static class InstanceHolder {
		private static FirebaseTracker instance = new FirebaseTracker();
		private static FirebaseTracker get() {
			return instance;
		}
	}

	public static FirebaseTracker getInstance() {
		return InstanceHolder.get();
	}

	public void initialize(Context context) {
		analytics = FirebaseAnalytics.getInstance(context);
	}

	public void logEvent(String eventName) {
		logEventWithBundle(eventName, new Bundle());
	}

	public void logEventWithPackage(String eventName, String packages) {
		Bundle bundle = new Bundle();

		// For example, com.whatsapp is on the list and is sent as pkg. Any other name sends an
		// empty bundle and shows as an empty p: in the log.
		if (AnalyticsConfig.allowedPackages.contains(packages)) {
			bundle.putString("pkg", packages);
		} else {
			packages = "";
		}
		analytics.logEvent(eventName, bundle);

		EsLog.d("Firebase-event", eventName + "  p:" + packages);
	}

	public void logEventWithBundle(String eventName, Bundle bundle) {
		analytics.logEvent(eventName, bundle);
		EsLog.d("Firebase-event", "" + eventName);
	}
}
