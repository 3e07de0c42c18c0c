/*
 * Callback that receives a list of lightweight APK entries, along with an index and flags marking
 * the first and last delivery.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.models.ApkDataLite;

import java.util.List;

public interface ApkListCallback {
    void onApksLoaded(List<ApkDataLite> apks, int index, boolean first, boolean last);
}
