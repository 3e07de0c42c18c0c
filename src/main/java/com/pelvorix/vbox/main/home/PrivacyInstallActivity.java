/*
 * Hosts the privacy-install app list, a `PrivacyInstallFragment` added to the list container,
 * under a titled bar whose back button closes the screen. On Android versions before O, returning
 * users are shown a one-button shortcut tip once. Whether it has been shown is recorded through
 * `EventTracker` under a fixed key. When destroyed, the activity unregisters the fragment from
 * `PrivacyShortcutManager`.
 */
package com.pelvorix.vbox.main.home;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tracking.events.EventTracker;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.control.PrivacyShortcutManager;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.StatusBarHelper;
import com.pelvorix.vbox.main.util.UserStateUtils;

public class PrivacyInstallActivity extends EsActivity implements View.OnClickListener {

    private ImageView backButton;

    private TextView titleView;

    private PrivacyInstallFragment appListFragment;

    private FrameLayout listContainer;

    /**
     * Key recorded with EventTracker once the shortcut tip has been shown; its presence suppresses
     * the dialog from then on.
     */
    private String noticeDialogKey = "show_privacy_notice_dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_install);
        StatusBarHelper.applyStatusBar(this, false, R.drawable.shape_gradient_title);
        initViews();
        // The tip appears only when all three checks pass: SDK below O, the user is not new, and
        // the key has not yet been recorded. It is recorded right after showing, so it appears at
        // most once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!UserStateUtils.isNewUser(this)) {
                if (!EventTracker.isRecorded(noticeDialogKey)) {
                    DialogUtils.getInstance().showOneButtonCommendDialog(this, "", getString(R.string.shortcut_tip_msg), "OK", null);
                    EventTracker.record(noticeDialogKey);
                }
            }
        }

    }

    private void initViews() {
        backButton = findViewById(R.id.title_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.title_content);
        titleView.setText(getResources().getString(R.string.privacy_install_name));
        listContainer = findViewById(R.id.privacy_activity_list_app);
        appListFragment = new PrivacyInstallFragment();
        addFragment(R.id.privacy_activity_list_app, appListFragment);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fragment is removed as a listener so the shortcut manager stops notifying it once
        // this screen is gone; the null check covers a destroy before initViews ran.
        if (appListFragment != null) {
            PrivacyShortcutManager.getInstance().removeListener(appListFragment);
        }

    }
}
