/*
 * Declares the search screen's two interfaces: a presenter that takes a query string, and a view
 * that shows a loading state and then the matching APK entries.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.base.BasePresenter;
import com.pelvorix.vbox.main.base.BaseView;
import com.pelvorix.vbox.main.home.models.ApkData;

import java.util.List;

class AppSearchContract {

    interface SearchPresenter extends BasePresenter{
        void search(String query);
    }

    interface SearchResultView extends BaseView<SearchPresenter>{
        void showResults(List<ApkData> data);
        void showLoading();
    }
}
