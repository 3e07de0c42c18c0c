// Stand-in for the Google Mobile Ads SDK, which no registry serves: it loads no ads, and every load
// reports "no fill" later on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** Hands a "no fill" error to the callback later on the main thread, as a load with no ad does. */
    public static void postNoFill(Consumer<LoadAdError> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.accept(new LoadAdError(3, "No fill.")));
    }
}
