package openref.android.os;

import android.os.IBinder;

import java.util.Map;

import openref.RefStaticField;
import openref.RefStaticMethod;

/**
 * Engine stand-in (reflection mirror) over the hidden android.os.ServiceManager: sCache holds the
 * binders that getService hands out before asking the system.
 */
public class ServiceManager {
    public static final RefStaticMethod<IBinder> getService = new RefStaticMethod<>("android.os.ServiceManager", "getService");
    public static final RefStaticField<Map<String, IBinder>> sCache = new RefStaticField<>("android.os.ServiceManager", "sCache");
}
