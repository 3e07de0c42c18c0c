/*
 * Runs a password reset on the numeric lock screen inherited from LockNumberActivity, as a small
 * state machine. The steps are: verify the old password, enter a new one, repeat it, then done.
 * checkLockExpired picks the starting step and tip text from intent extras. verifyPassword takes
 * each entered code, moves to the next step and updates errorTipView. The activity finishes in
 * onStop, so leaving the screen drops any progress.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.StatusBarHelper;
import com.bellevo.ui.statistics.ReportService;

/**
 *
 * @desc APP锁 重置引导
 */
public class ResetGuideNumberActivity extends LockNumberActivity implements View.OnClickListener {

    public static final String TAG = "ResetGuideNumberActivity";
    public static final String SKIP_VERIFY_OLD_PASSWORD_EXTRA = "SkipVerifyOldPassword";
    private static final int MIN_PASSWORD_LENGTH = 4;
    /**
     * Holds the first entry of the new password between INPUT_NEW_PWD and VERIFY_NEW_PWD. It is
     * cleared once the repeat has been checked, whether or not it matched.
     */
    private String pendingPassword;
    public static final String JUMP_TYPE_EXTRA = "JUMPTYPE";

    private boolean skipVerifyOldPassword = false;
    private String jumpType = "";

    private enum ResetStep {
        VERIFY_OLD_PWD,
        INPUT_NEW_PWD,
        VERIFY_NEW_PWD,
        NEW_PWD_SET_DONE
    }

    private ResetStep step = ResetStep.VERIFY_OLD_PWD;

    private void checkLockExpired() {
        skipVerifyOldPassword = getIntent().getBooleanExtra(SKIP_VERIFY_OLD_PASSWORD_EXTRA, false);
        jumpType = getIntent().getStringExtra(JUMP_TYPE_EXTRA);
        // A caller that has already verified the old password passes the skip extra, so the flow
        // starts at INPUT_NEW_PWD. The ResetPassword check runs last, so its tip replaces
        // set_the_pass.
        step = skipVerifyOldPassword ? ResetStep.INPUT_NEW_PWD : ResetStep.VERIFY_OLD_PWD;
        if (skipVerifyOldPassword) {
            errorTipView.setText(R.string.set_the_pass);
        }
        if (!TextUtils.isEmpty(jumpType) && jumpType.equals("ResetPassword")) {
            errorTipView.setText(R.string.enter_new_pass);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBar(this, false, R.drawable.shape_gradient_title);
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_content)).setText(getString(R.string.privacy_box));
        checkLockExpired();
        ReportService.reportEvent("private_inputpass_show");

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkLockExpired();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.finish();
    }

    @Override
    public boolean verifyPassword(String password) {
        // -1 means the tip is left unchanged; each branch that changes the tip sets a string
        // resource here.
        int toastStringId = -1;

        boolean result = true;
        switch (step) {
            case VERIFY_OLD_PWD:
                if (passwordManager.checkPassword(password)) {
                    step = ResetStep.INPUT_NEW_PWD;
                    toastStringId = R.string.reset_passcode_text1;
                } else {
                    result = false;
                    passwordManager.incrementErrorCount();
                    passwordManager.getRemainingAttempts();
                    updateLockState();
                }
                break;
            case INPUT_NEW_PWD:
                // A code shorter than 4 characters, or one that checkPassword accepts as the
                // current password, keeps the step at INPUT_NEW_PWD. All three branches of this
                // case return true.
                if (password.length() < MIN_PASSWORD_LENGTH) {
                    toastStringId = R.string.error_tip_4dots;
                } else if (passwordManager.checkPassword(password)) {
                    step = ResetStep.INPUT_NEW_PWD;
                    toastStringId = R.string.reset_passcode_text1;
                } else {
                    pendingPassword = password;
                    step = ResetStep.VERIFY_NEW_PWD;
                    toastStringId = R.string.error_tip_again;
                    ReportService.reportEvent("private_inputpass_again_show");
                }
                break;
            case VERIFY_NEW_PWD:
                // On a match the password is saved. When the old-password step was skipped,
                // jumpType picks what follows: ResetPassword only shows a toast, PlugAppClickUtils
                // opens PrivacySpaceActivity, and anything else opens PrivacySpaceTowActivity.
                // Without the skip, the activity just finishes.
                if (password.equals(pendingPassword)) {
                    passwordManager.setPassword(password);
                    if (skipVerifyOldPassword) {
                        if (!TextUtils.isEmpty(jumpType) && jumpType.equals("ResetPassword")) {
                            Toast.makeText(ResetGuideNumberActivity.this, getString(R.string.psd_mod_success), Toast.LENGTH_SHORT).show();
                        } else if (!TextUtils.isEmpty(jumpType) && jumpType.equals("PlugAppClickUtils")) {
                            Intent intent = new Intent(this, PrivacySpaceActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, PrivacySpaceTowActivity.class);
                            startActivity(intent);
                        }

                    }
                    this.finish();
                    // finish does not end this method, so the step is still recorded as done.
                    step = ResetStep.NEW_PWD_SET_DONE;

                } else {
                    // A mismatch sends the user back to enter a new code and returns false.
                    step = ResetStep.INPUT_NEW_PWD;
                    result = false;
                    toastStringId = R.string.number_reset_title;
                    ReportService.reportEvent("private_inputpass_no_different_show");
                }
                pendingPassword = null;
                break;
        }

        if (toastStringId != -1) {
            errorTipView.setText(toastStringId);
        }
        return result;
    }

    @Override
    public void onClick(View v) {

    }

}
