/*
 * The init method accepts an application and a debug flag, and its body is empty.
 */
package com.bellevo.ui.inf;

import android.app.Application;

public class LibCrabSDK {

    public static void init(Application libApp, boolean debug){
    }
}
