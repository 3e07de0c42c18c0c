package com.pelvorix.vbox.main.util;

/**
 * Points LatencyTester.adaptActivity calls before it changes an activity's density; nothing
 * needs to run there yet.
 */
public class ScreenAdaptHooks {

    public static void onPreAdapt() {
    }

    public static void onAdapt() {
    }
}
