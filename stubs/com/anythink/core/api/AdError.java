// Stand-in for the TopOn (AnyThink) SDK, which no registry serves: it loads no ads, and every load
// reports no fill later on the main thread.
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /** Hands a "no fill" error to the callback later on the main thread, as a load with no ad does. */
    public static void postNoFill(Consumer<AdError> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.accept(new AdError("4001", "no fill")));
    }

    @Override
    public String toString() {
        return "code:" + code + ", desc:" + desc;
    }
}
