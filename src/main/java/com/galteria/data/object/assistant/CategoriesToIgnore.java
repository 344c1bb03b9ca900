package com.galteria.data.object.assistant;

import android.content.ContentResolver;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.galteria.communication.messages.MessagePayload;
import com.galteria.communication.notifications.NotificationFilters;
import com.galteria.olios.model.SerializedUserRecordMessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification categories the user switched off; a category is on while it is not in the
 * list. Saved whole as the user record "categories-to-ignore", with a version number that grows
 * each time the list is rebuilt.
 */
@JsonIgnoreProperties({"stability"}) // Parcelable's getStability() is no data
public class CategoriesToIgnore extends SerializedUserRecordMessagePayload implements Parcelable {

    private static final long serialVersionUID = 1L;

    private static final String TYPE_NAME = "categories-to-ignore";

    public static final Creator<MessagePayload> CREATOR = new Creator<MessagePayload>() {
        @Override
        public MessagePayload createFromParcel(Parcel in) {
            return MessagePayload.unpackParcel(in);
        }

        @Override
        public MessagePayload[] newArray(int size) {
            return new CategoriesToIgnore[size];
        }
    };

    private List<NotificationFilters.Category> categoriesToIgnore = new ArrayList<NotificationFilters.Category>();
    private long versionNumber;

    public CategoriesToIgnore() {
    }

    /** The stored record, or the default one (nothing ignored) when none is stored. */
    public static CategoriesToIgnore get(ContentResolver contentResolver) {
        CategoriesToIgnore stored = storedRecord(CategoriesToIgnore.class, TYPE_NAME, null, contentResolver);
        return stored != null ? stored : new CategoriesToIgnore();
    }

    /** A new record that ignores no category, version 0. */
    @JsonIgnore
    public CategoriesToIgnore getDefaultObject() {
        return new CategoriesToIgnore();
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    /** The live list: changes to it are kept by the next save. */
    public List<NotificationFilters.Category> getCategoriesToIgnore() {
        return categoriesToIgnore;
    }

    public void setCategoriesToIgnore(List<NotificationFilters.Category> categoriesToIgnore) {
        this.categoriesToIgnore = categoriesToIgnore;
    }

    public long getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(long versionNumber) {
        this.versionNumber = versionNumber;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        CategoriesToIgnore other = (CategoriesToIgnore) obj;
        return new EqualsBuilder().append(categoriesToIgnore, other.categoriesToIgnore)
                .append(versionNumber, other.versionNumber).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(categoriesToIgnore)
                .append(versionNumber).toHashCode();
    }
}
