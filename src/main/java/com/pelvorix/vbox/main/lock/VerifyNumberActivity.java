/*
 * Checks the current password before opening the privacy space or starting a password reset.
 * onCreate reads TYPE and sets the prompt. On success, verifyPassword opens
 * ResetGuideNumberActivity at its new-password step or, through checkLockExpired, one of the two
 * privacy-space activities, then finishes.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.PrefsManager;

/*****************************************
 *
 * @desc Verification password
 *****************************************/
public class VerifyNumberActivity extends LockNumberActivity {

    private TextView forgetPasswordView;
    private String type = "";

    /**
     * Only starts an activity: PrivacySpaceTowActivity when LOCK_RECOMMEND_SHOW is true, otherwise
     * PrivacySpaceActivity.
     */
    private void checkLockExpired() {


        if (PrefsManager.getPreferences().getBoolean("LOCK_RECOMMEND_SHOW", false)) {
            Intent intent = new Intent(this, PrivacySpaceTowActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PrivacySpaceActivity.class);
            startActivity(intent);
        }


    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_content)).setText(getString(R.string.privacy_box));
        forgetPasswordView = (TextView) findViewById(R.id.forget_password);
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                Intent intent = new Intent(VerifyNumberActivity.this, AppLockFindPasswordActivity.class);
                startActivity(intent);
            }
        });

        type = getIntent().getStringExtra("TYPE");
        if (!TextUtils.isEmpty(type) && type.equals("ResetPassword")) {
            errorTipView.setText(getResources().getString(R.string.enter_old_pass));
        } else {
            errorTipView.setText(getResources().getString(R.string.input_password));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // With no stored password there is nothing to check, so the screen closes with result -1
        // (RESULT_OK).
        if (!passwordManager.hasPassword()) {
            setResult(-1);
            finish();
        } else {
            updateLockState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unless isSettingPassword is set, leaving the screen finishes it, so a later visit has to
        // verify again.
        if (!isSettingPassword) {
            finish();
        }
    }

    @Override
    public boolean verifyPassword(String password) {
        if (passwordManager.checkPassword(password)) {
            passwordManager.resetErrorState();
            // TYPE ResetPassword sends the skip extra, so the reset screen starts at INPUT_NEW_PWD
            // with the new-password tip. Any other TYPE, or none, goes to the privacy space.
            if (null != type) {
                if (type.equals("ResetPassword")) {
                    Intent intent = new Intent(this, ResetGuideNumberActivity.class);
                    intent.putExtra(ResetGuideNumberActivity.SKIP_VERIFY_OLD_PASSWORD_EXTRA, true);
                    intent.putExtra(ResetGuideNumberActivity.JUMP_TYPE_EXTRA, "ResetPassword");
                    startActivity(intent);
                } else {
                    checkLockExpired();
                }

            } else {
                checkLockExpired();
            }
            finish();
            return true;
        }
        // A failure reveals the forgot-password link, shows the error tip and refreshes the
        // inherited lock state.
        forgetPasswordView.setVisibility(View.VISIBLE);
        errorTipView.setText(getResources().getString(R.string.number_unlock_error_title));
        updateLockState();
        return false;
    }
}
