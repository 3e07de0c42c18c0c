/*
 * Static helpers that read manifest meta-data and package info, hash the signing certificate, read
 * a whole file, pick random integers and find the Application without a Context. Most of them
 * catch their exceptions and return an empty string, null or whatever was built so far instead of
 * throwing.
 */
package com.cydezo.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

public class FireUtils {
    /**
     * Returns "" when the package lookup fails, the manifest has no meta-data or the key is
     * absent. Any other value is converted with toString, so an integer meta-data value comes back
     * as its decimal digits.
     */
    public static String readMetaDataFromApplication(Context context, String metaKey) {
        PackageManager packageManager = context.getPackageManager();
        String result = "";
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data
            if (applicationInfo.metaData == null) {
                return result;
            }
            Object value = applicationInfo.metaData.get(metaKey);
            if (value != null) {
                result = value.toString();
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @return the package name
     */
    public synchronized static String getPackageName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return the package version, default: ""
     */
    public synchronized static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // versionName itself is null when the manifest sets none, so callers can get null as
            // well as "".
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 返回包名为 packageName 的 apk 的签名 SHA1 信息
     *
     * @param packageName 包名
     */
    public static String getSHA1Signature(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed. Each byte becomes two upper-case hex digits,
            // zero-padded, followed by a colon, so bytes 0x0A and 0xFF give "0A:FF:" with a colon
            // after the last byte too. Null is returned on either caught exception.
            byte[] cert = packageInfo.signatures[0].toByteArray();
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            byte[] signature = messageDigest.digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < signature.length; i++) {
                String c = Integer.toHexString(signature[i] & 0xFF).toUpperCase(Locale.US);
                if (c.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(c);
                hexString.append(":");
            }
            return hexString.toString();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] readFile(File f) {
        byte[] data = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(f, "r");
            // The array is sized from the file length cast to int. If opening fails the result is
            // null; if reading fails after allocation, the partly filled array is returned.
            data = new byte[(int) raf.length()];
            raf.readFully(data);
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(raf);
        }
        return data;
    }


    /**
     * Null is accepted and ignored, and a failing close only prints its stack trace, so the method
     * suits finally blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成指定范围内的随机数
     */
    public static int getRandomNum(int min, int max) {
        Random rand = new Random();
        // Both bounds are inclusive. With min 3 and max 5, nextInt(3) gives 0 to 2, plus 3 gives 3
        // to 5. When max is below min the bound is zero or less, and nextInt throws
        // IllegalArgumentException.
        int randNum = rand.nextInt(max - min + 1) + min;
        return randNum;
    }

    /**
     * 获取 Application
     */
    public static Application getCurApplication() {
        Application app = null;
        try {
            // ActivityThread.currentApplication is tried first by reflection, then
            // AppGlobals.getInitialApplication. Every failure is swallowed, so null means both
            // routes failed.
            Class atClass = Class.forName("android.app.ActivityThread");
            Method method = atClass.getDeclaredMethod("currentApplication");
            method.setAccessible(true);
            app = (Application) method.invoke(null);
        } catch (Exception ignore) {
        }

        if (app != null) {
            return app;
        }

        try {
            Class atClass = Class.forName("android.app.AppGlobals");
            Method method = atClass.getDeclaredMethod("getInitialApplication");
            method.setAccessible(true);
            app = (Application) method.invoke(null);

        } catch (Exception ignore) {
        }

        return app;
    }
}
