package openref.android.os;

import android.os.IInterface;

import openref.RefStaticMethod;

/**
 * Engine stand-in (reflection mirror) over the hidden android.os.IDeviceIdleController.
 */
public class IDeviceIdleController {
    public static class Stub {
        public static final RefStaticMethod<IInterface> asInterface = new RefStaticMethod<>("android.os.IDeviceIdleController$Stub", "asInterface");
    }
}
