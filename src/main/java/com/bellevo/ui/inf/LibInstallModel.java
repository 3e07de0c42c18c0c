package com.bellevo.ui.inf;

/**
 * Each value is a single bit, so flags combine by OR, e.g. CLONE | X32 = 1056.
 */
public interface LibInstallModel {
    /**
     * flags
     * {@link #UPDATE_IF_EXIST}
     * {@link #COMPARE_VERSION }
     * {@link #CLONE}
     * {@link #GHOST}
     * {@link #HYBRID}
     */
    int UPDATE_IF_EXIST = 4;

    int COMPARE_VERSION = 8;

    int USER_INSTALL_APP = 128;

    int CLONE = 32;

    int GHOST = 256;

    int HYBRID = 256;

    int X32 = 1024;
}
