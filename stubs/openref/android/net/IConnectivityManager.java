package openref.android.net;

import android.os.IInterface;

import openref.RefStaticMethod;

/**
 * Engine stand-in (reflection mirror) over the hidden android.net.IConnectivityManager.
 */
public class IConnectivityManager {
    public static class Stub {
        public static final RefStaticMethod<IInterface> asInterface = new RefStaticMethod<>("android.net.IConnectivityManager$Stub", "asInterface");
    }
}
