package openref.android.content;

import android.os.IInterface;

import openref.RefField;

/**
 * Engine stand-in (reflection mirror): builds that kept the static sService field of
 * android.content.ClipboardManager on Oreo and later hold the service there. Null on the others.
 */
public class ClipboardManagerOreoSamsung {
    public static final RefField<IInterface> sService = RefField.ifPresent("android.content.ClipboardManager", "sService");
}
