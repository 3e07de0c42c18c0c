/*
 * Tests the rate dialog opened from the settings screen, the CMS rate strategy that decides when
 * it shows, and the upload of feedback. The rate dialog is a fragment, read as the first fragment
 * of its host activity. PrefsManager holds the test variant, the counters and the server host.
 * UserApiServer is a local server whose received feedback the last test polls.
 */
package com.pelvorix.vbox.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.CmsConfigs;
import com.pelvorix.vbox.main.cms.CmsKeys;
import com.pelvorix.vbox.main.cms.RateStrategyHandler;
import com.pelvorix.vbox.main.rate.FixShowRateWindowActivity;
import com.pelvorix.vbox.main.rate.RateDialogFragment;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import userapi.UserApiServer;

@RunWith(RobolectricTestRunner.class)
public class RateAndFeedbackTest {

    private static View openRateDialog(SettingActivity settings) {
        settings.findViewById(R.id.setting_rate).performClick();
        // Idling commits the fragment transaction; the first fragment is taken to be the rate
        // dialog, so the host must hold no other fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment rate = settings.getSupportFragmentManager().getFragments().get(0);
        return rate.getView();
    }

    @Test
    public void ratingLeadsToFeedbackOrToTheStorePage() {
        // Fixes the dialog variant to "A" before the dialog is built.
        PrefsManager.getInstance().putString("rate_dialog_abtest", "A");
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        View dialog = openRateDialog(settings);
        // Opening the dialog raises rateCount to 1.
        assertEquals(1, PrefsManager.getInstance().getInt("rateCount", 0));
        dialog.findViewById(R.id.rate_star_2).performClick();
        Button rate = dialog.findViewById(R.id.rate_dialog_btn);
        // With two stars the button offers feedback, and pressing it opens FeedbackDialog.
        assertEquals(settings.getString(R.string.feedback), rate.getText().toString());
        rate.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);

        dialog = openRateDialog(settings);
        dialog.findViewById(R.id.rate_star_5).performClick();
        dialog.findViewById(R.id.rate_dialog_btn).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        // Five stars send the user to the store page for this package instead.
        assertTrue(store.getDataString().endsWith("?id=" + settings.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, FixShowRateWindowActivity is started as well.
        assertEquals(FixShowRateWindowActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void strategyShowsTheDialogOnItsLaunchCountOncePerInterval() throws Exception {
        Map<String, String> configs = ReflectionHelpers.getStaticField(CmsConfigs.class, "configMap");
        // Swaps in a strategy of two launches, keeping the built-in value so the finally block can
        // restore it for the tests that follow.
        String builtIn = configs.put(CmsKeys.RATE_STRATEGY,
                "{\"enable\":true,\"datas\":{\"app_start_num\":2,\"time_interval\":24,\"rate_pop_num\":5,\"currentTest\":2}}");
        try {
            new RateStrategyHandler(RuntimeEnvironment.getApplication()).refresh();
            // refresh() finishes off the main thread, so the test polls for up to 5 s until the
            // saved launch count becomes 2.
            for (int i = 0; i < 100 && PrefsManager.getInstance().getInt("cloudlaunchAppCount", 0) != 2; i++) {
                Thread.sleep(50);
            }
        } finally {
            configs.put(CmsKeys.RATE_STRATEGY, builtIn);
        }
        AboutActivity host = Robolectric.setupActivity(AboutActivity.class);
        PrefsManager.getInstance().putInt("launchDualAppCount", 1);
        RateDialogFragment.showRateDialogIfAllowed(host, false);
        // At one launch, below the configured two, no dialog is shown.
        assertTrue(host.getSupportFragmentManager().getFragments().isEmpty());
        PrefsManager.getInstance().putInt("launchDualAppCount", 2);
        RateDialogFragment.showRateDialogIfAllowed(host, false);
        assertEquals(1, host.getSupportFragmentManager().getFragments().size());
        PrefsManager.getInstance().putInt("launchDualAppCount", 2);
        RateDialogFragment.showRateDialogIfAllowed(host, false);
        // A second call at the same count adds no fragment, leaving the one shown before.
        assertEquals(1, host.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void feedbackIsPostedToTheServer() throws Exception {
        // Port 0 lets the system pick a free port, and the server's returned address becomes the
        // app's server_host.
        PrefsManager.getInstance().putString("server_host", UserApiServer.start("http://127.0.0.1:0"));
        AboutActivity host = Robolectric.setupActivity(AboutActivity.class);
        PackageUtils.openFeedback(host);
        FeedbackDialog feedback = (FeedbackDialog) ShadowDialog.getLatestDialog();
        RecyclerView subjects = feedback.findViewById(R.id.rv_feedback_prob);
        subjects.measure(0, 0);
        subjects.layout(0, 0, 1080, 1920);
        // The first subject row is the one whose text is cannot_add_apps.
        subjects.getLayoutManager().findViewByPosition(0).performClick();
        ((EditText) feedback.findViewById(R.id.et_desc)).setText("clones close at start");
        feedback.findViewById(R.id.btn_feedback).performClick();

        // The upload joins the subject and the description with ";   ".
        String sent = host.getString(R.string.cannot_add_apps) + ";   clones close at start";
        // Posting happens off the main thread, so the test polls the server for up to 10 s.
        for (int i = 0; i < 100 && !String.valueOf(UserApiServer.feedback).contains(sent); i++) {
            Thread.sleep(100);
        }
        assertTrue(String.valueOf(UserApiServer.feedback).contains(sent));
    }
}
