/*
 * Checks that an event sent through ReportService and one sent through TraceHelper both end up in
 * the log Robolectric captures under the FirebaseAnalytics tag.
 */
package com.bellevo.ui.statistics;

import static org.junit.Assert.assertTrue;

import com.pelvorix.vbox.main.util.TraceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportServiceTest {

    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains(event));
    }

    @Test
    public void reportsAndTracedEventsReachTheAppsAnalytics() throws InterruptedException {
        ReportService.reportEvent("vpn_connect_click");
        TraceHelper.logEvent("boot_screen_show");

        // Polls up to 50 times 20 ms, about one second, for the first event only; the traced event
        // is then checked without any wait.
        for (int i = 0; i < 50 && !logged("vpn_connect_click"); i++) {
            Thread.sleep(20);
        }
        assertTrue(logged("vpn_connect_click"));
        assertTrue(logged("boot_screen_show"));
    }
}
