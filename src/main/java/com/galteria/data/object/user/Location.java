/*
 * Holds one user place as a plain value that crosses process boundaries inside an Android Parcel
 * as a serialized object, with writeToParcel and CREATOR forming the two halves of that round
 * trip. Equality and hashing cover all six fields, coordinates included.
 */
package com.galteria.data.object.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;

/**
 * A named place of the user (home, work or another place): its display name, which is its key in
 * {@link Locations}, its address, its Google Place id and its coordinates. A location counts as
 * set once it has a display address.
 */
@JsonIgnoreProperties({"stability"}) // Parcelable's getStability() is no data
public class Location implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    // The kind of place; a Location may also carry null here when no type was set.
    public enum LocationType {
        HOME,
        WORK,
        OTHER
    }

    /** Unparcels the copy that writeToParcel wrote as a serialised object. */
    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            // Must mirror writeToParcel, which writes the whole object with writeSerializable.
            return (Location) in.readSerializable();
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    // Also the key under which Locations stores this place. Renaming a stored place leaves it
    // under its old key, so removeLocation no longer finds it.
    private String displayName;
    private String displayAddress;
    private String googlePlaceId;
    // Defaults to 0.0 until set, which is also a real coordinate, so a zero value alone does not
    // mean unset; the test is the display address.
    private double latitude;
    private double longitude;
    // Null until set; equals and hashCode accept null.
    private LocationType locationType;

    public Location() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayAddress() {
        return displayAddress;
    }

    public void setDisplayAddress(String displayAddress) {
        this.displayAddress = displayAddress;
    }

    public String getGooglePlaceId() {
        return googlePlaceId;
    }

    public void setGooglePlaceId(String googlePlaceId) {
        this.googlePlaceId = googlePlaceId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public LocationType getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationType locationType) {
        this.locationType = locationType;
    }

    @Override
    public int describeContents() {
        // No file descriptors, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serialises the whole object; flags are unused.
        dest.writeSerializable(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Requires an exact class match, so subclasses never compare equal.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Location other = (Location) obj;
        // The library compares the doubles by their bit patterns, so 0.0 and -0.0 differ while two
        // NaN values match.
        return new EqualsBuilder()
                .append(displayName, other.displayName)
                .append(displayAddress, other.displayAddress)
                .append(googlePlaceId, other.googlePlaceId)
                .append(latitude, other.latitude)
                .append(longitude, other.longitude)
                .append(locationType, other.locationType)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, doubles also by bit pattern, so equal places hash
        // alike.
        return new HashCodeBuilder(17, 37)
                .append(displayName)
                .append(displayAddress)
                .append(googlePlaceId)
                .append(latitude)
                .append(longitude)
                .append(locationType)
                .toHashCode();
    }
}
