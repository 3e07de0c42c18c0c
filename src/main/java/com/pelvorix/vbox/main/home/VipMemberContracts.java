/*
 * Groups the two interfaces that pair the installed-apps list display with the object that feeds
 * it: one receives item lists, single-item updates and refresh requests, the other exposes
 * loading, package lookup and teardown.
 */
package com.pelvorix.vbox.main.home;

import android.content.pm.PackageInfo;

import com.pelvorix.vbox.main.base.BasePresenter;
import com.pelvorix.vbox.main.base.BaseView;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.HomeItem;

import java.util.ArrayList;
import java.util.List;

class VipMemberContracts {

    interface InstalledAppsPresenter extends BaseView<InstalledAppsView> {
        int LOAD_ALL = 1000;
        int LOAD_APK = 1001;
        void updateItem(int pos, HomeItem item);
        void showAppList(List<HomeItem> items, List<ApkData> installApks);
        void refreshList();
    }

    interface InstalledAppsView extends BasePresenter {
        void showLoading();
        ArrayList<PackageInfo> getPackages();
        void onDestroyView();
    }
}
