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
import java.util.ArrayList;
import java.util.List;

/**
 * The user's chosen ways of getting around, as the strings of R.array.transportation_options.
 * A user setting that syncs with the watch and the web under "transportation-settings".
 */
@JsonIgnoreProperties({"stability"}) // Parcelable's getStability() is no data
public class TransportationSettings extends SerializedUserRecordMessagePayload implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_NAME = "transportation-settings";

    /** Unparceling goes through MessagePayload.unpackParcel, as for StreamItem. */
    public static final Creator<MessagePayload> CREATOR = new Creator<MessagePayload>() {
        @Override
        public MessagePayload createFromParcel(Parcel in) {
            return MessagePayload.unpackParcel(in);
        }

        @Override
        public MessagePayload[] newArray(int size) {
            return new TransportationSettings[size];
        }
    };

    private List<String> transportation = new ArrayList<>();

    public TransportationSettings() {
    }

    /** The stored setting, or one with an empty list when none is stored. */
    public static TransportationSettings get(ContentResolver contentResolver) {
        TransportationSettings stored = storedRecord(TransportationSettings.class, TYPE_NAME, null, contentResolver);
        return stored != null ? stored : new TransportationSettings();
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    /** The live list; callers change it in place and save the whole setting. */
    public List<String> getTransportation() {
        return transportation;
    }

    public void setTransportation(List<String> transportation) {
        this.transportation = transportation;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        TransportationSettings other = (TransportationSettings) obj;
        return new EqualsBuilder()
                .append(transportation, other.transportation)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(transportation).toHashCode();
    }
}
