package openref.android.content;

import android.os.IInterface;

import openref.RefStaticMethod;

/**
 * Engine stand-in (reflection mirror) over the hidden android.content.ContentProviderNative.
 */
public class ContentProviderNative {
    public static final RefStaticMethod<IInterface> asInterface = new RefStaticMethod<>("android.content.ContentProviderNative", "asInterface");
}
