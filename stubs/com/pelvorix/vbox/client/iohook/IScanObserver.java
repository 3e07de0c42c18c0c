package com.pelvorix.vbox.client.iohook;

/**
 * Engine stand-in: what the native directory scan (IOUtils.scanDir) reports to.
 */
public interface IScanObserver {
}
