/*
 * Setters that write directly into the static StubConfig fields ioRedirect and innerShortcut, with
 * no synchronisation and no getters.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.client.stub.StubConfig;

public class LibProxyConfigs {
    public static void setEnableIoRedirect(boolean enable) {
        StubConfig.ioRedirect = enable;
    }

    public static void setEnableInnerShortcut(boolean enable) {
        StubConfig.innerShortcut = enable;
    }
}
