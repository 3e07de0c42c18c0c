package com.pelvorix.vbox.main.callback;

/**
 * Receives the result of an asynchronous lookup.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
