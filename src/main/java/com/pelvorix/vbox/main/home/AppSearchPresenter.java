/*
 * Filters a package list fixed at construction down to the apps whose displayed label contains a
 * query, ignoring case, and passes the matches to the view as ApkData entries. The constructor
 * registers the presenter with the view, so creating it wires the two together. search shows the
 * loading state, scans inside a task given to AsyncExecutor, and delivers the list from the done
 * callback. start and stop do nothing.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.pelvorix.vbox.main.abs.ui.AsyncExecutor;
import com.pelvorix.vbox.main.home.models.ApkData;

import java.util.ArrayList;
import java.util.List;

public class AppSearchPresenter implements AppSearchContract.SearchPresenter {

    private List<PackageInfo>packages;
    private AppSearchContract.SearchResultView view;


    private Activity activity;


    public AppSearchPresenter(Activity activity, AppSearchContract.SearchResultView view,
            List<PackageInfo> packages) {
        this.activity = activity;
        this.view = view;
        this.packages = packages;
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void search(final String query) {
        view.showLoading();
        final List<ApkData> result=new ArrayList<>();
        AsyncExecutor.getInstance().when(()->{
            // A null package list or an empty query skips the loop, so the view still receives an
            // empty list and can leave its loading state.
            if (packages != null && !TextUtils.isEmpty(query)) {
                for (PackageInfo info : packages) {
                    CharSequence label = info.applicationInfo
                            .loadLabel(activity.getPackageManager());
                    // Both sides are upper-cased, so the query "note" matches the label "Quick
                    // Notes".
                    if (label.toString().toUpperCase()
                            .contains(query.toUpperCase())) {
                        ApkData apkData = new ApkData();
                        apkData.packageName = info.packageName;
                        apkData.apkPath = info.applicationInfo.sourceDir;
                        // Every match comes back already marked selected.
                        apkData.selected = true;
                        Drawable icon = info.applicationInfo.loadIcon(activity.getPackageManager());
                        apkData.icon = icon;
                        apkData.label = label;
                        apkData.packageInfo = info;
                        result.add(apkData);
                    }
                }
            }
            return result;
        }).done(it->{
            view.showResults(result);
        });

    }
}
