package com.pelvorix.vbox.client.iohook;

import android.os.Environment;

import com.pelvorix.vbox.os.AppDirectories;

import java.io.File;

/**
 * Engine stand-in: where a clone's storage goes when the native layer redirects it. Each user has
 * its own sdcard under the device's, and its own device-encrypted data under the engine's
 * directory.
 */
public class PathResolver {
    public static String getVirtualSdcardPath(int userId) {
        return new File(Environment.getExternalStorageDirectory(), IOUtils.HOST_ROOT_PATH + "/" + userId).getPath();
    }

    public static String getVirtualExternalDataPath(int userId, String packageName) {
        return getVirtualSdcardPath(userId) + "/Android/data/" + packageName;
    }

    public static String getUserDeDataPath(int userId, String packageName) {
        return new File(AppDirectories.getRoot(), "user_de/" + userId + "/" + packageName).getPath() + "/";
    }
}
