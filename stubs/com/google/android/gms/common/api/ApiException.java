// Stand-in for Google sign-in (Play services), which no registry serves. It answers signed out: no
// account is ever signed in, and a sign-in attempt fails with its error code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": sign-in failed");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
