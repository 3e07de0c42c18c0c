package com.pelvorix.vbox.parcel;

import java.io.Serializable;

/**
 * Engine stand-in: one virtual user ("Space N") of the engine, see LocalUserManager.
 */
public class EsVbUserInfo implements Serializable {
    public final int id;
    public final String name;
    public final int flags;

    public EsVbUserInfo(int id, String name, int flags) {
        this.id = id;
        this.name = name;
        this.flags = flags;
    }
}
