/*
 * Returns the user id that LocalUserHandle.getUserId reports, with no further processing.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.os.LocalUserHandle;

public class LibUserHandle {
    public static int myUserId() {
        return LocalUserHandle.getUserId();
    }
}
