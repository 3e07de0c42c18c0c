/*
 * Declares the two interfaces behind the app-management screen. The presenter receives user
 * actions on the managed app list. The view receives their outcomes: a page of apps with a total
 * count, loading, refreshing and install-progress states, an empty state, messages and errors.
 * BaseView is typed with the presenter interface, so a view implementing it is linked to this
 * presenter.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.base.BasePresenter;
import com.pelvorix.vbox.main.base.BaseView;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppInfo;

import java.util.List;

class AppManageContract {

    interface AppManagePresenter extends BasePresenter{
        void loadApps(List<ApkDataLite> selectedApps, int page, boolean forceLoad, boolean searching);

        void addApp(ApkDataLite apk);

        void startApp(AppInfo appInfo);

        void setAppEnabled(AppInfo app, boolean enabled);

        void removeApp(AppInfo appInfo);

        void openAppDetail(AppInfo appInfo);


        void refresh();

        void searchApps(String keyword);
    }
    interface AppManageView extends BaseView<AppManagePresenter>{
        void showApps(List<AppInfo> data,int total);
        void showLoading();
        void hideLoading();
        void showRefreshing();
        void showEmptyState();
        void showMessage(String message);
        void showError(Throwable throwable);
        void showAppAdded(AppInfo model);
        void showAppUpdated(AppInfo app);
        void showAppDetail(AppInfo appInfo);
        void showInstallProgress();
        void hideInstallProgress();
    }
}
