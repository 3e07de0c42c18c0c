package com.pelvorix.vbox.main.supershow.core;

/**
 * The super show (the floating sticker) inside a clone's process. Its parts (FloatMenuConfig,
 * GifConversionHelper) start from the clone's conversation screen and read the switches there, so
 * a clone's process start needs nothing set up beforehand.
 */
public class SuperShowManager {

    public static void init() {
    }
}
