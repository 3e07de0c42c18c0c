package com.pelvorix.vbox.main.util;

public class BitUtils {

    /** True when any bit of mask is set in flags. */
    public static boolean hasFlag(int flags, int mask) {
        return (flags & mask) != 0;
    }
}
