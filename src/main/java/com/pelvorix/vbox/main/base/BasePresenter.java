/*
 * A presenter's contract: start and stop, with no arguments or results.
 */
package com.pelvorix.vbox.main.base;

public interface BasePresenter {

    void start();

    void stop();
}
