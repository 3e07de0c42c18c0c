// Stand-in for Google sign-in (Play services), which no registry serves. It answers signed out: no
// account is ever signed in, and a sign-in attempt fails with its error code.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** The status code of a sign-in that did not succeed. */
    public static final int SIGN_IN_FAILED = 12500;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }

    /** Reads the sign-in screen's result: with no account service, it is always a failure. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Task.forException(new ApiException(SIGN_IN_FAILED));
    }
}
