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
 * The user's VIP contacts, which silence rules let through when their exceptions hold "vip".
 * A user setting that syncs with the watch and the web under "favorite-contacts".
 */
@JsonIgnoreProperties({"stability"}) // Parcelable's getStability() is no data
public class FavoriteContacts extends SerializedUserRecordMessagePayload implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_NAME = "favorite-contacts";

    /** Unparceling goes through MessagePayload.unpackParcel, as for StreamItem. */
    public static final Creator<MessagePayload> CREATOR = new Creator<MessagePayload>() {
        @Override
        public MessagePayload createFromParcel(Parcel in) {
            return MessagePayload.unpackParcel(in);
        }

        @Override
        public MessagePayload[] newArray(int size) {
            return new FavoriteContacts[size];
        }
    };

    private List<OlioContact> favoriteContacts = new ArrayList<>();

    public FavoriteContacts() {
    }

    /** The stored setting, or one with an empty list when none is stored. */
    public static FavoriteContacts get(ContentResolver contentResolver) {
        FavoriteContacts stored = storedRecord(FavoriteContacts.class, TYPE_NAME, null, contentResolver);
        return stored != null ? stored : new FavoriteContacts();
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    /** The live list; callers change it in place and save the whole setting. */
    public List<OlioContact> getFavoriteContacts() {
        return favoriteContacts;
    }

    public void setFavoriteContacts(List<OlioContact> favoriteContacts) {
        this.favoriteContacts = favoriteContacts;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        FavoriteContacts other = (FavoriteContacts) obj;
        return new EqualsBuilder()
                .append(favoriteContacts, other.favoriteContacts)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(favoriteContacts).toHashCode();
    }
}
