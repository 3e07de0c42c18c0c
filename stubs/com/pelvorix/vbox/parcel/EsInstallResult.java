package com.pelvorix.vbox.parcel;

/**
 * Engine stand-in: the outcome of one install (VirtualCore.installPackage).
 */
public class EsInstallResult {
    public boolean isSuccess;
    public String packageName;
    public String error;
}
