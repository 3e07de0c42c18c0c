package openref.android.app;

import openref.RefMethod;
import openref.RefStaticMethod;

/**
 * Engine stand-in (reflection mirror) over the hidden android.app.ActivityThread.
 */
public class ActivityThread {
    private static final String CLASS = "android.app.ActivityThread";

    public static final RefStaticMethod<Object> currentActivityThread = new RefStaticMethod<>(CLASS, "currentActivityThread");
    public static final RefMethod<String> getProcessName = new RefMethod<>(CLASS, "getProcessName");
    /** (activityThread, token, resultWho, requestCode, resultCode, data) */
    public static final RefMethod<Void> sendActivityResult = new RefMethod<>(CLASS, "sendActivityResult");
}
