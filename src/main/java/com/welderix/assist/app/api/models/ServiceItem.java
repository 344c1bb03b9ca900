/*
 * Immutable service entry with a name, long text and an enabled flag, made parcelable for Android.
 * The boolean is written with writeInt as 1 for true and 0 for false, and the reader treats only 1
 * as true.
 */
package com.welderix.assist.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceItem implements Parcelable {
    public final String name;
    public final String longText;
    public final boolean isEnabled;

    public ServiceItem(String name, String longText, boolean isEnabled) {
        this.name = name;
        this.longText = longText;
        this.isEnabled = isEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(longText);
        parcel.writeInt(isEnabled ? 1 : 0);
    }

    public static final Creator<ServiceItem> CREATOR = new Creator<ServiceItem>() {
        public ServiceItem createFromParcel(Parcel in) {
            String name = in.readString();
            String longText = in.readString();
            // Any value other than 1 reads back as disabled.
            boolean isEnabled = in.readInt() == 1;
            return new ServiceItem(name, longText, isEnabled);
        }

        public ServiceItem[] newArray(int size) {
            return new ServiceItem[size];
        }
    };
}
