/*
 * Holds one APK entry for a selectable list: its path, package name, icon, label, selection state,
 * install flags and PackageInfo. It reports view type TYPE_SECOND to HomeItem-based lists. It can
 * be passed through a Parcel, though only part of its state is written.
 */
package com.pelvorix.vbox.main.home.models;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class ApkData extends HomeItem implements Parcelable {
    public String apkPath;
    public String packageName;
    public Drawable icon;
    public CharSequence label;
    public boolean selected;
    public int installFlags;
    public PackageInfo packageInfo;

    @Override
    public boolean equals(Object o) {
        // Equality rests on packageName alone, so two entries for the same package with different
        // paths or flags are equal. A null packageName on this object throws NullPointerException.
        if (!(o instanceof ApkData)) {
            return false;
        }
        ApkData data = (ApkData) o;
        return packageName.equals(data.packageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as packageName, apkPath, selected, installFlags and packageInfo, and
        // the Parcel constructor must read them back in the same order. Icon and label are not
        // written, so they are null after unparceling.
        dest.writeString(this.packageName);
        dest.writeString(this.apkPath);
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeInt(this.installFlags);
        dest.writeParcelable(this.packageInfo, 0);
    }

    public ApkData() {
    }

    protected ApkData(Parcel in) {
        this.packageName = in.readString();
        this.apkPath = in.readString();
        this.selected = in.readByte() != 0;
        this.installFlags = in.readInt();
        this.packageInfo = in.readParcelable(PackageInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<ApkData> CREATOR = new Parcelable.Creator<ApkData>() {
        @Override
        public ApkData createFromParcel(Parcel source) {
            return new ApkData(source);
        }

        @Override
        public ApkData[] newArray(int size) {
            return new ApkData[size];
        }
    };

    @Override
    public int getViewType() {
        return HomeItem.TYPE_SECOND;
    }
}
