// Stand-in for the Mintegral SDK, which no registry serves: it loads no ads, and every load reports
// no fill later on the main thread.
package com.mbridge.msdk.out;

public interface BannerAdListener {
    void onLoadFailed(String message);

    void onLoadSuccessed();

    void onLogImpression();

    void onClick();

    void onLeaveApp();

    void showFullScreen();

    void closeFullScreen();

    void onCloseBanner();
}
