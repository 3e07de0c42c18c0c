package com.pelvorix.vbox.parcel;

/**
 * Engine stand-in: the engine's record of a download that a clone asked the downloads provider for.
 */
public class ESDownloadRequest {
    public long id;
    public String packageName;
    public String notificationClass;
    public String notificationPkg;
    public String notificationextras;
}
