package com.galteria.data.object.user;

import android.content.ContentResolver;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.galteria.communication.messages.MessagePayload;
import com.galteria.olios.model.SerializedUserRecordMessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's places, keyed by display name and saved whole. A user setting that syncs with the
 * watch and the web under "locations".
 */
@JsonIgnoreProperties({"stability"}) // Parcelable's getStability() is no data
public class Locations extends SerializedUserRecordMessagePayload implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_NAME = "locations";

    /** Unparceling goes through MessagePayload.unpackParcel, as for StreamItem. */
    public static final Creator<MessagePayload> CREATOR = new Creator<MessagePayload>() {
        @Override
        public MessagePayload createFromParcel(Parcel in) {
            return MessagePayload.unpackParcel(in);
        }

        @Override
        public MessagePayload[] newArray(int size) {
            return new Locations[size];
        }
    };

    private Map<String, Location> locations = new LinkedHashMap<>();

    public Locations() {
    }

    /** The stored places, or an empty set when none are stored. */
    public static Locations get(ContentResolver contentResolver) {
        Locations stored = storedRecord(Locations.class, TYPE_NAME, null, contentResolver);
        return stored != null ? stored : new Locations();
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    /** The live map, keyed by display name. */
    public Map<String, Location> getLocations() {
        return locations;
    }

    public void setLocations(Map<String, Location> locations) {
        this.locations = locations;
    }

    /** The place with the display name, or null. */
    public Location getLocation(String displayName) {
        return locations.get(displayName);
    }

    /** Adds the place under its display name, replacing one of the same name. */
    public void addLocation(Location location) {
        locations.put(location.getDisplayName(), location);
    }

    /** Removes the entry under the place's current display name. */
    public void removeLocation(Location location) {
        locations.remove(location.getDisplayName());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        Locations other = (Locations) obj;
        return new EqualsBuilder()
                .append(locations, other.locations)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(locations).toHashCode();
    }
}
