/*
 * Exposes AppChangedReceiver's action and extra-key strings; the values are copied once when the
 * interface initializes.
 */
package com.pelvorix.vbox.main.receiver;

public class ReceiverConstants {
    public interface AppChangedActions {
        String REMOVE_ACTION = AppChangedReceiver.REMOVE_ACTION;
        String ADD_ACTION = AppChangedReceiver.ADD_ACTION;
        String PACKAGE_NAME_KEY = AppChangedReceiver.PACKAGE_NAME_KEY;
    }
}
