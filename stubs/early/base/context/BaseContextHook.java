package early.base.context;

import android.content.Context;

/**
 * Engine stand-in: the engine's hook on an Application's base context, which makes a clone's
 * process see the clone's package instead of the host's. The stand-in runs no clone in the app's
 * processes, so every process keeps the host's context as it is.
 */
public class BaseContextHook {
    public static void install(Context base) {
    }
}
