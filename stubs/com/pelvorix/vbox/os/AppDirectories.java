package com.pelvorix.vbox.os;

import android.content.Context;

import com.pelvorix.vbox.client.install.VirtualCore;

import java.io.File;

/**
 * Engine stand-in: the engine's directories in the app's files, where VirtualCore keeps its state.
 */
public class AppDirectories {
    public static File getRoot() {
        return VirtualCore.get().getContext().getDir("vbox", Context.MODE_PRIVATE);
    }

    public static File getPackageDir(String packageName) {
        return new File(getRoot(), "data/app/" + packageName);
    }
}
