/*
 * Callback pair fired when home data is loaded and when cleared.
 */
package com.pelvorix.vbox.main.home;

public interface HomeListener {

    void onDataLoaded();

    void onDataCleared();

}
