package com.pelvorix.vbox.parcel;

/**
 * Engine stand-in: one entry of the engine's running-process list.
 */
public class ESProcessInfo {
    public final String packageName;
    public final long memUsed;

    public ESProcessInfo(String packageName, long memUsed) {
        this.packageName = packageName;
        this.memUsed = memUsed;
    }
}
