package openref.android.content;

import android.os.IInterface;

import openref.RefField;

/**
 * Engine stand-in (reflection mirror): from Oreo on, each android.content.ClipboardManager holds
 * its service in the field mService.
 */
public class ClipboardManagerOreo {
    public static final RefField<IInterface> mService = new RefField<>("android.content.ClipboardManager", "mService");
}
