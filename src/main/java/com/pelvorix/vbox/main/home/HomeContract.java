/*
 * Defines the home screen's view and presenter pair: the presenter's loadData drives the view,
 * which shows a list of apps with a count, banners and errors, and hides its loading state.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.base.BasePresenter;
import com.pelvorix.vbox.main.base.BaseView;
import com.pelvorix.vbox.main.home.models.AppInfo;

import java.util.List;

public class HomeContract {

    interface View extends BaseView<Presenter> {
        void showApps(List<AppInfo> list, int n);

        void showBanners();

        void showError(Throwable th);

        void hideLoading();
    }

    interface Presenter extends BasePresenter {
        void loadData();
    }
}
