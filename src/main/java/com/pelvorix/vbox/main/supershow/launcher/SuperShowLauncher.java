package com.pelvorix.vbox.main.supershow.launcher;

import android.app.Activity;

import com.pelvorix.vbox.helper.utils.EsLog;

import java.io.File;

/**
 * Prepares the super show's folder of a user, where its stickers are kept.
 */
public class SuperShowLauncher {

    public static void launch(Activity activity, String userName, String filePath) {
        File dir = new File(filePath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            EsLog.e("SuperShowLauncher", "no folder for " + userName + " at " + filePath);
        }
    }
}
