// Stand-in for Google sign-in (Play services), which no registry serves. It answers signed out: no
// account is ever signed in, and a sign-in attempt fails with its error code.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** A signed-in account. The stand-in never signs one in, so none is made. */
public class GoogleSignInAccount {
    private String id;
    private String email;
    private String displayName;
    private String givenName;
    private String familyName;
    private Uri photoUrl;

    private GoogleSignInAccount() {
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
