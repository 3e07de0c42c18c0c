// Stand-in for the Mintegral SDK, which no registry serves: it loads no ads, and every load reports
// no fill later on the main thread.
package com.mbridge.msdk.out;

public class BannerSize {
    public BannerSize(int type, int width, int height) {
    }
}
