package com.pelvorix.vbox.os;

import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.parcel.EsVbUserInfo;

import java.util.TreeMap;

/**
 * Engine stand-in: the engine's virtual users ("Space N"), kept in the app's files through
 * VirtualCore. User 0 is always there, and a new user gets the next free id.
 */
public class LocalUserManager {
    private static final LocalUserManager sManager = new LocalUserManager();
    private static final String STATE = "users";

    public static LocalUserManager getInstance() {
        return sManager;
    }

    public synchronized EsVbUserInfo createUser(String name, int flags) {
        TreeMap<Integer, EsVbUserInfo> users = users();
        EsVbUserInfo user = new EsVbUserInfo(users.lastKey() + 1, name, flags);
        users.put(user.id, user);
        VirtualCore.get().writeState(STATE, users);
        return user;
    }

    public EsVbUserInfo getUserInfo(int userId) {
        return users().get(userId);
    }

    public String getUserName() {
        return getUserInfo(LocalUserHandle.myUserId()).name;
    }

    private TreeMap<Integer, EsVbUserInfo> users() {
        TreeMap<Integer, EsVbUserInfo> owner = new TreeMap<>();
        owner.put(0, new EsVbUserInfo(0, "Space 1", 0));
        return VirtualCore.get().readState(STATE, owner);
    }
}
