/*
 * A mutable title and subtitle pair with a checked flag. The constructors take no values, a title,
 * or a title and subtitle. Any value left out stays null, and checked starts false.
 */
package com.pelvorix.vbox.main.home.models;

public class TitleInfo {

    private String title;

    private String subtitle;

    private boolean checked;



    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public TitleInfo(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public TitleInfo(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public TitleInfo() {
        ;
    }
}
