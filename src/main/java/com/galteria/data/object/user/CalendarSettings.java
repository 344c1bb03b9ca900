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
 * The calendars the user selected, by calendar display name; the calendar complication shows
 * only their events. A user setting that syncs with the watch and the web under
 * "calendar-settings".
 */
@JsonIgnoreProperties({"stability"}) // Parcelable's getStability() is no data
public class CalendarSettings extends SerializedUserRecordMessagePayload implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_NAME = "calendar-settings";

    /** Unparceling goes through MessagePayload.unpackParcel, as for StreamItem. */
    public static final Creator<MessagePayload> CREATOR = new Creator<MessagePayload>() {
        @Override
        public MessagePayload createFromParcel(Parcel in) {
            return MessagePayload.unpackParcel(in);
        }

        @Override
        public MessagePayload[] newArray(int size) {
            return new CalendarSettings[size];
        }
    };

    private List<String> calendarIdentifiers = new ArrayList<>();

    public CalendarSettings() {
    }

    /** The stored setting, or one with an empty list when none is stored. */
    public static CalendarSettings get(ContentResolver contentResolver) {
        CalendarSettings stored = storedRecord(CalendarSettings.class, TYPE_NAME, null, contentResolver);
        return stored != null ? stored : new CalendarSettings();
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    /** The live list; callers change it in place and save the whole setting. */
    public List<String> getCalendarIdentifiers() {
        return calendarIdentifiers;
    }

    public void setCalendarIdentifiers(List<String> calendarIdentifiers) {
        this.calendarIdentifiers = calendarIdentifiers;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        CalendarSettings other = (CalendarSettings) obj;
        return new EqualsBuilder()
                .append(calendarIdentifiers, other.calendarIdentifiers)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(calendarIdentifiers).toHashCode();
    }
}
