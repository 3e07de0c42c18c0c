/*
 * Thin static wrappers over the LocalUserManager singleton, looked up again on each call. They
 * create a user from a name and a flag, look up a user's info by id, and read the user name,
 * returning each result unchanged.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.os.LocalUserManager;
import com.pelvorix.vbox.parcel.EsVbUserInfo;

public class LibUserManager {
    public static EsVbUserInfo createUser(String userName, int userFlag) {
        return LocalUserManager.getInstance().createUser(userName, userFlag);
    }

    public static EsVbUserInfo getUserInfo(int userId) {
        return LocalUserManager.getInstance().getUserInfo(userId);
    }

    public static String getUserName() {
        return LocalUserManager.getInstance().getUserName();
    }
}
