/*
 * Posts delayed work to the main thread through one shared handler, so it can be called from any
 * thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }
}
