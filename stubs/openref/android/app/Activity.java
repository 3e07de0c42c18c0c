package openref.android.app;

import android.content.Intent;
import android.os.IBinder;

import openref.RefField;

/**
 * Engine stand-in (reflection mirror) over the hidden fields of android.app.Activity.
 */
public class Activity {
    private static final String CLASS = "android.app.Activity";

    public static final RefField<IBinder> mToken = new RefField<>(CLASS, "mToken");
    public static final RefField<android.app.Activity> mParent = new RefField<>(CLASS, "mParent");
    public static final RefField<Boolean> mFinished = new RefField<>(CLASS, "mFinished");
    public static final RefField<Integer> mResultCode = new RefField<>(CLASS, "mResultCode");
    public static final RefField<Intent> mResultData = new RefField<>(CLASS, "mResultData");
}
