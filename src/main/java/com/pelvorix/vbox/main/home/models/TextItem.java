/*
 * A text row with title, order, count and selection that always reports view type TYPE_FIRST.
 */
package com.pelvorix.vbox.main.home.models;

public class TextItem extends HomeItem{
    public static final int TYPE_NORMAL = 100;
    public static final int TYPE_HEADER = 101;

    public boolean selected;
    public String title;
    public int order;
    public int count;

    @Override
    public int getViewType() {
        return HomeItem.TYPE_FIRST;
    }
}
