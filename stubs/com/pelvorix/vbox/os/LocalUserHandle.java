package com.pelvorix.vbox.os;

/**
 * Engine stand-in: the virtual user of the current process. The app's own processes belong to
 * user 0, and the stand-in runs no clone's process for another user.
 */
public class LocalUserHandle {
    public static int myUserId() {
        return 0;
    }

    public static int getUserId() {
        return myUserId();
    }
}
