// Stand-in for the IronSource mediation SDK, which no registry serves: it loads no ads, and every
// load reports no fill later on the main thread.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
    public static final ISBannerSize LARGE = new ISBannerSize();
    public static final ISBannerSize RECTANGLE = new ISBannerSize();
    public static final ISBannerSize SMART = new ISBannerSize();

    private ISBannerSize() {
    }
}
