// Stand-in for the Google Mobile Ads SDK, which no registry serves: it loads no ads, and every load
// reports "no fill" later on the main thread.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
