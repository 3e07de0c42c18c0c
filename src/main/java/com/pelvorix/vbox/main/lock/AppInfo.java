/*
 * Plain holder for one installed app's display name, package name, icon, selection flag and
 * optional id, which the list adapters read to draw rows; each field stays null or false until its
 * setter runs.
 */
package com.pelvorix.vbox.main.lock;

import android.graphics.drawable.Drawable;

//数据类
public class AppInfo {

    private String name ;
    private String packageName ;
    private Drawable icon ;
     public boolean checked ;

    /**
     * Boxed Long, so getId returns null until setId is called.
     */
    private Long id ;

    public void setId(Long id) {
        this.id = id ;
    }

    public Long getId() {
        return  id ;
    }

    public String getPackageName() {
        return packageName ;
    }

    public String getName() {
        return name ;
    }

    public boolean isChecked() {
        return checked ;
    }

    public void setChecked(boolean checked) {
        this.checked = checked ;
    }

    public void setName(String name) {
        this.name = name ;
    }

    public void setPackageName(String packageName) {
         this.packageName = packageName ;
    }

    public Drawable getIcon() {
        return icon ;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon ;
    }


}
