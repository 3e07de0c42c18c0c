// Stand-in for Google sign-in (Play services), which no registry serves. It answers signed out: no
// account is ever signed in, and a sign-in attempt fails with its error code.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    /** The action of the sign-in screen's intent. */
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Nobody is signed in, so signing out succeeds at once. */
    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
