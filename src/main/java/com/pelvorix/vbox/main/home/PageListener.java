/*
 * Callback that reports the current page index and total tab count.
 */
package com.pelvorix.vbox.main.home;

public interface PageListener {

    void onPageChanged(int currentIndex, int tabCount);

}
