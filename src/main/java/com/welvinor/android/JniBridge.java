/*
 * Single callback through which native code hands a string tag to Java; SGameActivity implements
 * it.
 */
package com.welvinor.android;

public interface JniBridge {
    void onJniCall(String tag);
}
