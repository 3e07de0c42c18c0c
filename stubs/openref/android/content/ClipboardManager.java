package openref.android.content;

import android.os.IInterface;

import openref.RefStaticField;
import openref.RefStaticMethod;

/**
 * Engine stand-in (reflection mirror) over android.content.ClipboardManager before Oreo, which
 * kept its service in a static field.
 */
public class ClipboardManager {
    private static final String CLASS = "android.content.ClipboardManager";

    public static final RefStaticMethod<IInterface> getService = new RefStaticMethod<>(CLASS, "getService");
    public static final RefStaticField<IInterface> sService = new RefStaticField<>(CLASS, "sService");
}
