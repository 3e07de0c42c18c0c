package com.pelvorix.vbox.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tracking.events.EventTracker;

@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

    @Test
    public void oneStoreBehindEveryAccessor() {
        PrefsManager.getInstance().put("VPNSUBSUCCESS", true);
        assertTrue(PrefsManager.getPreferences().getBoolean("VPNSUBSUCCESS", false));
        PrefsManager.getPrefs().set("hasDone", "true");
        assertEquals("true", PrefsManager.getInstance().readString("hasDone"));
        // one-argument getters take DefaultValuesFactory's defaults
        assertEquals(32, PrefsManager.getInstance().getIntValue("installMode"));
        assertEquals(-1L, PrefsManager.getInstance().getLong(AppPrefKeys.LAST_LAUNCH_TIME));
    }

    @Test
    public void flagSetUnderOneNameReadsUnderAnother() {
        assertFalse(EventTracker.isShown("show_add_plus_newuser_guide"));
        EventTracker.record("show_add_plus_newuser_guide");
        assertTrue(EventTracker.isShown("show_add_plus_newuser_guide"));
        assertTrue(EventTracker.hasFlag("show_add_plus_newuser_guide"));
    }
}
