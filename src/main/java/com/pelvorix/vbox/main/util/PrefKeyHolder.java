package com.pelvorix.vbox.main.util;

/**
 * Marks a class that holds preference key names.
 */
public interface PrefKeyHolder {
}
