/*
 * Checks what the app's Application does when Robolectric starts it: built-in config is applied, a
 * half-day repeating alarm targets ReportAliveReceiver, and the clone engine is enabled. It also
 * checks that a REPORT_EVENT_RECEIVER broadcast leads StatisticsManager to store a token in the
 * global_config preferences. Both tests wait through await, which polls while idling the main
 * looper.
 */
package com.pelvorix.vbox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.pelvorix.vbox.main.receiver.ReportAliveReceiver;
import com.pelvorix.vbox.main.util.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ESApplicationTest {

    /** Work that the start hands to worker threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 50 rounds of 100 ms, about five seconds, idling the main looper each round so
        // results posted from worker threads are handled; the final assert fails on timeout.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startRunsMainAndServerProcessSetup() throws InterruptedException {
        ESApplication app = (ESApplication) RuntimeEnvironment.getApplication();
        // Runs the work that the start posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // "3" is the value CmsConfigTest expects once the built-in entries are applied, so it
        // marks that the start's config work has finished.
        await(() -> "3".equals(PrefsManager.getInstance().getString("RECOMMEND_SHOW_COUNT")));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.interval);
        // The alarm's PendingIntent is opened through its shadow to read the component it will
        // broadcast to.
        assertEquals(ReportAliveReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(LibAppPluginOps.engineEnabled());
    }

    @Test
    public void reportEventBroadcastReachesStatisticsManager() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences tokenStore = app.getSharedPreferences("global_config", Context.MODE_PRIVATE);
        // Clearing the store first means uuid_token can only appear through handling this
        // broadcast.
        tokenStore.edit().clear().commit();

        // The event's name goes under "key" and its data, as JSON text, under "val-json".
        app.sendBroadcast(new Intent("REPORT_EVENT_RECEIVER").putExtra("key", "hp_show").putExtra("val-json", "{\"n\":1}"));

        // StatisticsManager stamps each event with the app's token, on its worker thread.
        await(() -> tokenStore.contains("uuid_token"));
    }
}
