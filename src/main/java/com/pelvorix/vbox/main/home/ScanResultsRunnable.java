/*
 * Applies the results of an app scan to an AppListPresenter by writing directly into its fields.
 * It takes the installed package list from result 0, drops entries that ApkDataLoader.shouldSkip
 * flags or that are the presenter's own package, and copies the rest into installedApps. Result 1
 * supplies a frequency map and result 3 a list for matchRecommendApps, while result 2 is only
 * logged. showInstalled and listType then choose between filterByMap with buildFirstPage and
 * pickTopMatches with buildPageWithInstalled.
 */
package com.pelvorix.vbox.main.home;

import android.content.pm.PackageInfo;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.home.apps.ApkDataLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdeferred.multiple.MultipleResults;

class ScanResultsRunnable implements Runnable {

    final AppListPresenter scanner;
    final MultipleResults results;

    ScanResultsRunnable(final AppListPresenter presenter, final MultipleResults results) {
        this.scanner = presenter;
        this.results = results;
    }

    @Override
    public void run() {
        // Results are read by fixed index, and result 0 must be an ArrayList of PackageInfo.
        this.scanner.fallbackApps = (ArrayList<PackageInfo>) this.results.get(0).getResult();
        this.scanner.fallbackApps = Collections.synchronizedList(this.scanner.fallbackApps);
        List<PackageInfo> invalidApps = new ArrayList<>();
        Iterator<PackageInfo> it = this.scanner.fallbackApps.iterator();
        synchronized (it) {
            while (it.hasNext()) {
                PackageInfo pkgInfo = it.next();
                // An entry is kept unless shouldSkip flags it or it is the presenter's own
                // package.
                if (!ApkDataLoader.shouldSkip(pkgInfo) && !this.scanner.isSelfPackage(pkgInfo)) {
                    continue;
                }

                invalidApps.add(pkgInfo);
            }
        }
        this.scanner.fallbackApps.removeAll(invalidApps);
        this.scanner.installedApps.clear();
        this.scanner.installedApps.addAll(this.scanner.fallbackApps);
        if (this.scanner.fallbackApps == null) {
            this.scanner.fallbackApps = new ArrayList<>();
        }
        Map freqRecommendApps = (Map) this.results.get(1).getResult();
        EsLog.d("recommend", "freqRecommendApps = " + freqRecommendApps.toString());
        EsLog.d("recommend", "otherRecommendApps = " + ((Map) this.results.get(2).getResult()).toString());
        List jaccardRecommendApps = (List) this.results.get(3).getResult();
        // Both lists are created if missing, so the matching and page building below always
        // receive non-null lists.
        if (this.scanner.matchedApps == null) {
            this.scanner.matchedApps = new ArrayList<>();
        }
        if (this.scanner.unmatchedApps == null) {
            this.scanner.unmatchedApps = new ArrayList<>();
        }
        this.scanner.matchRecommendApps(jaccardRecommendApps, null, null);
        // loadMode becomes the result count, for example 4 when all four results are present.
        this.scanner.loadMode = this.results.size();
        // filterByMap is used when showInstalled is paired with "A" or "B", or when showInstalled
        // is unset and listType is "A" or "C"; for example, "C" with showInstalled set uses
        // pickTopMatches. listType must be non-null.
        if (this.scanner.showInstalled) {
            if ((this.scanner.listType.equals("A")) || (this.scanner.listType.equals("B"))) {
                this.scanner.matchedApps = this.scanner.filterByMap(this.scanner.fallbackApps, freqRecommendApps);
                this.scanner.buildFirstPage(this.scanner.loadMode, this.scanner.pageIndex, this.scanner.matchedApps, this.scanner.fallbackApps);
            } else {
                this.scanner.matchedApps = this.scanner.pickTopMatches(this.scanner.fallbackApps, null, null);
                this.scanner.buildPageWithInstalled(this.scanner.loadMode, this.scanner.pageIndex, this.scanner.matchedApps, this.scanner.fallbackApps);
            }
        } else {
            if ((this.scanner.listType.equals("A")) || (this.scanner.listType.equals("C"))) {
                this.scanner.matchedApps = this.scanner.filterByMap(this.scanner.fallbackApps, freqRecommendApps);
                this.scanner.buildFirstPage(this.scanner.loadMode, this.scanner.pageIndex, this.scanner.matchedApps, this.scanner.fallbackApps);
            } else {
                this.scanner.matchedApps = this.scanner.pickTopMatches(this.scanner.fallbackApps, null, null);
                this.scanner.buildPageWithInstalled(this.scanner.loadMode, this.scanner.pageIndex, this.scanner.matchedApps, this.scanner.fallbackApps);
            }
        }
    }
}
