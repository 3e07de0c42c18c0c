/*
 * Lists the value types a preference field can hold, each paired with a fixed int code from 1 to 6
 * that getValue returns.
 */
package com.pelvorix.vbox.main.util;

/**
 * Value types of SharedPreferences fields
 */

public enum PrefType {

    INTEGER(1),
    LONG(2),
    FLOAT(3),
    BOOLEAN(4),
    STRING(5),
    STRING_SET(6);


    final int value;

    PrefType(int val) {
        this.value = val;
    }

    public int getValue() {
        return value;
    }

}
