/*
 * Base for list items that report a view-type constant such as TYPE_FIRST or TYPE_SECOND.
 */
package com.pelvorix.vbox.main.home.models;

public abstract class HomeItem {
    public static final int TYPE_FIRST  = 1;
    public static final int TYPE_SECOND = 2;

    public abstract int getViewType();
}
