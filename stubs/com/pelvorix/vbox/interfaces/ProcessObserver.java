package com.pelvorix.vbox.interfaces;

import android.os.IInterface;

/**
 * Engine stand-in: an observer of the engine's virtual processes. The stand-in runs none, so it has
 * nothing to tell one.
 */
public interface ProcessObserver extends IInterface {
}
