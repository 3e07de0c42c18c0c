package openref.android.content;

import android.os.IInterface;

import openref.RefStaticMethod;

/**
 * Engine stand-in (reflection mirror) over the hidden android.content.IContentService.
 */
public class IContentService {
    public static class Stub {
        public static final RefStaticMethod<IInterface> asInterface = new RefStaticMethod<>("android.content.IContentService$Stub", "asInterface");
    }
}
