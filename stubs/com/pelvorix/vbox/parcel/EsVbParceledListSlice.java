package com.pelvorix.vbox.parcel;

import java.util.List;

/**
 * Engine stand-in: a list handed over by the engine's activity-manager service.
 */
public class EsVbParceledListSlice {
    private final List list;

    public EsVbParceledListSlice(List list) {
        this.list = list;
    }

    public List getList() {
        return list;
    }
}
