package com.galteria.communication.messages;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.galteria.util.ALog;

import java.io.Serializable;

/**
 * Base of everything a {@link Message} carries. Payloads cross the Bluetooth link as Java-serialised
 * objects; inside the app a payload travels in a Parcel as that same serialised form, which
 * {@link #unpackParcel(Parcel)} reads back into its concrete type. Subclasses that declare
 * Parcelable inherit writeToParcel and describeContents from here.
 */
public abstract class MessagePayload implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final ObjectMapper JSON = new ObjectMapper()
            .setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public int describeContents() {
        return 0;
    }

    public static MessagePayload unpackParcel(Parcel in) {
        return (MessagePayload) in.readSerializable();
    }

    /** The payload as JSON with snake_case keys, or null when it can't be encoded. */
    public String jsonEncode() {
        try {
            return JSON.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            ALog.e("Unable to encode %s as JSON", getClass().getSimpleName(), e);
            return null;
        }
    }

    /** Payloads of the same class are equal here; subclasses add their own fields. */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
