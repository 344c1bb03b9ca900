/*
 * Immutable pair of a display string and an integer type that can be sent through a Parcel and
 * compared with case-insensitive text.
 */
package com.welderix.assist.app.views;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.Locale;

public class RuleOption implements Parcelable {
    public final String string;
    public final int type;

    public RuleOption(String string, int type) {
        this.string = string;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, string then int, must match the read order in createFromParcel.
        dest.writeString(string);
        dest.writeInt(type);
    }

    public static final Parcelable.Creator<RuleOption> CREATOR =
        new Parcelable.Creator<RuleOption>() {
            @Override
            public RuleOption createFromParcel(Parcel source) {
                String string = source.readString();
                int type = source.readInt();
                return new RuleOption(string, type);
            }

            @Override
            public RuleOption[] newArray(int size) {
                return new RuleOption[size];
            }
        };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RuleOption that = (RuleOption) o;

        // Text is compared ignoring case, so "Work" with type 1 equals "work" with type 1 but not
        // "work" with type 2.
        if (!string.equalsIgnoreCase(that.string)) return false;
        if (type != that.type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Lower-casing with a fixed locale gives "Work" and "work" the same hash, so equal options
        // always hash alike.
        final int initPrimeNumber = 19;
        final int multPrimeNumber = 57;

        // Case-insensitive, to stay consistent with equals()
        return new HashCodeBuilder(initPrimeNumber, multPrimeNumber)
                .append(this.string != null ? this.string.toLowerCase(Locale.US) : null)
                .append(this.type)
                .toHashCode();
    }
}
