/*
 * Carries only an APK path, a label and a selection flag, and can be passed through a Parcel.
 */
package com.pelvorix.vbox.main.home.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 轻量级的列表数据，只保存比较必要的数据
 */

public class ApkDataLite implements Parcelable {
    public String path;
    public String label;
    public boolean selected;


    public ApkDataLite(String path, String label, boolean selected) {
        this.path = path;
        this.label = label;
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as path, label and then selected as one byte (1 or 0). The Parcel constructor
        // reads them in the same order and treats any nonzero byte as true.
        dest.writeString(this.path);
        dest.writeString(this.label);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected ApkDataLite(Parcel in) {
        this.path = in.readString();
        this.label = in.readString();
        this.selected = in.readByte() != 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ApkDataLite> CREATOR = new Parcelable.Creator<ApkDataLite>() {
        @Override
        public ApkDataLite createFromParcel(Parcel source) {
            return new ApkDataLite(source);
        }

        @Override
        public ApkDataLite[] newArray(int size) {
            return new ApkDataLite[size];
        }
    };
}
