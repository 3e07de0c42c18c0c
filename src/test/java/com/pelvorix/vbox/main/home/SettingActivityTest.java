/*
 * Checks that each row of the settings screen starts its own screen. It clicks the rows in turn
 * and reads back the intent that each click records.
 */
package com.pelvorix.vbox.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvorix.vbox.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void rowsOpenTheirScreens() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        // Parallel with screens below: index i of one array pairs with index i of the other. Two
        // rows map to PrivacyActivity, and only the grant-protocol extra tells them apart.
        int[] rows = {R.id.setting_vip, R.id.setting_task_manager, R.id.setting_privacy, R.id.setting_grant_protocol,
                R.id.setting_about, R.id.setting_test};
        Class<?>[] screens = {VipMember1Activity.class, TaskManagerActivity.class, PrivacyActivity.class,
                PrivacyActivity.class, AboutActivity.class, TestActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // Takes this click's intent off Robolectric's queue, so the next round reads only the
            // next click's intent; a row that started nothing would leave null here.
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (rows[i] == R.id.setting_grant_protocol) {
                assertNotNull(next.getStringExtra(PrivacyActivity.EXTRA_GRANT_PROTOCOL));
            }
        }
    }
}
