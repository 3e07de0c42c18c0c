package com.pelvorix.vbox.main.analytics;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTrackerTest {

    @Test
    public void eventsReachTheAnalyticsLog() {
        FirebaseTracker.getInstance().initialize(RuntimeEnvironment.getApplication());
        FirebaseTracker.getInstance().logEventWithPackage(AnalyticsConfig.homeAppStartEvent, "com.whatsapp");
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.contains(AnalyticsConfig.homeAppStartEvent) && l.msg.contains("com.whatsapp")));
    }
}
