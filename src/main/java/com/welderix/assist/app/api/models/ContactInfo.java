/*
 * Immutable contact record of name, photo URI, formatted address and label that can be passed
 * through Android Parcels. writeToParcel writes the four strings in a fixed order, and CREATOR
 * reads them back in that same order to rebuild the object.
 */
package com.welderix.assist.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactInfo implements Parcelable {
    private final String name;
    private final String photoUri;
    private final String formattedAddress;
    private final String label;

    public ContactInfo(String name, String photoUri, String formattedAddress, String label) {
        this.name = name;
        this.photoUri = photoUri;
        this.formattedAddress = formattedAddress;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order here must match the read order in createFromParcel, or values would
        // arrive swapped on the receiving side.
        parcel.writeString(name);
        parcel.writeString(photoUri);
        parcel.writeString(formattedAddress);
        parcel.writeString(label);
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        public ContactInfo createFromParcel(Parcel in) {
            String name = in.readString();
            String photoUri = in.readString();
            String formattedAddress = in.readString();
            String label = in.readString();
            return new ContactInfo(name, photoUri, formattedAddress, label);
        }

        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
