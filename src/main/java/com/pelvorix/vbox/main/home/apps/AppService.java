/*
 * Declares the app operations the home screen relies on: listing and scanning APKs, querying
 * device packages, batch prepare and clear, launch options and installing. Most methods return
 * jdeferred Promises that resolve with the data or reject with a Throwable.
 */
package com.pelvorix.vbox.main.home.apps;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.parcel.EsInstallResult;

import java.io.File;
import java.util.List;

import org.jdeferred.Promise;
import org.jdeferred.multiple.MasterProgress;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

public interface AppService {

    Promise<List<AppInfo>, Throwable, Void> loadApkList();

    Promise<List<PackageInfo>, Throwable, Void> queryInstalledPackages(Context context);

    Promise<List<ApkData>, Throwable, Void> scanApkFiles(Context context, File dir);

    Promise<ApkData, Throwable, Void> loadApkData(String path);

    boolean applyLaunchOption(AppInfo appInfo, int flag);

    Promise<List<PackageInfo>, Throwable, Void> queryAllPackages(Context context);

    /**
     * Batch operations return a combined promise whose result collects each sub-result and which
     * rejects with a OneReject naming the first failure.
     */
    Promise<MultipleResults, OneReject, MasterProgress> prepareAll(Context context);

    Promise<MultipleResults, OneReject, MasterProgress> clearAll(Context context);

    void stop();

    /**
     * Unlike the loaders, this returns its result directly rather than through a promise.
     */
    EsInstallResult installApk(ApkDataLite data);
}
