// Stand-in for the Google Mobile Ads SDK, which no registry serves: it loads no ads, and every load
// reports "no fill" later on the main thread.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
