/*
 * Opens a Google sign-in from the verify button. When the result comes back, it compares the
 * account's email with the stored lock email, ignoring case. A match opens
 * ResetGuideNumberActivity in reset mode and closes this screen. A mismatch, a missing stored
 * email or a failed sign-in all end at the retry dialog.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.util.StatusBarHelper;

/**
 * Forgotten PIN: the user proves who they are with the Google account whose email the app lock
 * keeps (AppLockPreferences), then sets a new PIN without the old one. Any other account, or a
 * failed sign-in, shows AuthFailedDialog, whose retry signs in again.
 */
public class AppLockFindPasswordActivity extends EsActivity {
    /**
     * Tags the sign-in request, so onActivityResult ignores results of other requests.
     */
    private static final int REQUEST_SIGN_IN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        StatusBarHelper.applyStatusBar(this, false, R.drawable.shape_gradient_title);
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_content)).setText(getString(R.string.forget_password));
        findViewById(R.id.find_password_verify).setOnClickListener(v -> signIn());
    }

    private void signIn() {
        // requestEmail is needed: without it the account's email could be absent, and the check
        // below would fail.
        GoogleSignInOptions options =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), REQUEST_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }
        try {
            GoogleSignInAccount account =
                    GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            String email = AppLockPreferences.getInstance().getEmail();
            // An empty stored email fails every attempt, so no account can reset a PIN that has no
            // email behind it.
            if (!TextUtils.isEmpty(email) && email.equalsIgnoreCase(account.getEmail())) {
                Intent intent = new Intent(this, ResetGuideNumberActivity.class);
                intent.putExtra(ResetGuideNumberActivity.SKIP_VERIFY_OLD_PASSWORD_EXTRA, true);
                intent.putExtra(ResetGuideNumberActivity.JUMP_TYPE_EXTRA, "ResetPassword");
                startActivity(intent);
                // Finishing here means Back from the reset screen does not return to this screen.
                // The return skips the failure dialog.
                finish();
                return;
            }
        } catch (ApiException e) {
            // A failed sign-in counts as a failed check.
        }
        AuthFailedDialog dialog = new AuthFailedDialog(this);
        dialog.setRetryListener(v -> signIn());
        dialog.show();
    }
}
