package com.pelvorix.vbox.client.stub;

import com.bellevo.spaces.multi.accounts.app.BuildConfig;

/**
 * Engine stand-in: the engine's configuration of the host app it runs in.
 */
public class StubConfig {
    public static final String HOST_PACKAGE_NAME = BuildConfig.APPLICATION_ID;
    public static final String AUTHORITY_PREFIX = HOST_PACKAGE_NAME;
    /** The engine's plugin app that runs clones built for the other CPU runtime. */
    public static final String X32_PLUGIN_PACKAGE = HOST_PACKAGE_NAME + ".x32";
    /** The app that the "install the engine" prompt sends the user to: that same plugin. */
    public static final String ENGINE_PACKAGE_NAME = X32_PLUGIN_PACKAGE;
    public static boolean ioRedirect = true;
    public static boolean innerShortcut = true;

    /**
     * The authority of the engine's stub content provider number index.
     */
    public static String getAuthority(int index) {
        return AUTHORITY_PREFIX + ".stub_provider" + index;
    }
}
