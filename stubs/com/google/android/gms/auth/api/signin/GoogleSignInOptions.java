// Stand-in for Google sign-in (Play services), which no registry serves. It answers signed out: no
// account is ever signed in, and a sign-in attempt fails with its error code.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean email;

    private GoogleSignInOptions(boolean email) {
        this.email = email;
    }

    public static class Builder {
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            this.email = options.email;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email);
        }
    }
}
