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
 * The user's named activity times ("Sleep" and custom ones), keyed by name and saved whole. A user
 * setting that syncs with the watch and the web under "activity-times".
 */
@JsonIgnoreProperties({"stability"}) // Parcelable's getStability() is no data
public class ActivityTimes extends SerializedUserRecordMessagePayload implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_NAME = "activity-times";

    /** Unparceling goes through MessagePayload.unpackParcel, as for StreamItem. */
    public static final Creator<MessagePayload> CREATOR = new Creator<MessagePayload>() {
        @Override
        public MessagePayload createFromParcel(Parcel in) {
            return MessagePayload.unpackParcel(in);
        }

        @Override
        public MessagePayload[] newArray(int size) {
            return new ActivityTimes[size];
        }
    };

    private Map<String, ActivityTime> activityTimes = new LinkedHashMap<>();

    public ActivityTimes() {
    }

    /** The stored activity times, or an empty set when none are stored. */
    public static ActivityTimes get(ContentResolver contentResolver) {
        ActivityTimes stored = storedRecord(ActivityTimes.class, TYPE_NAME, null, contentResolver);
        return stored != null ? stored : new ActivityTimes();
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    /** The live map, keyed by activity time name. */
    public Map<String, ActivityTime> getActivityTimes() {
        return activityTimes;
    }

    public void setActivityTimes(Map<String, ActivityTime> activityTimes) {
        this.activityTimes = activityTimes;
    }

    /** The activity time with the name, or null. */
    public ActivityTime getActivityTime(String name) {
        return activityTimes.get(name);
    }

    /** Adds the activity time under its name, replacing one of the same name. */
    public void addActivityTime(ActivityTime activityTime) {
        activityTimes.put(activityTime.getName(), activityTime);
    }

    /** Removes the entry under the activity time's current name. */
    public void removeActivityTime(ActivityTime activityTime) {
        activityTimes.remove(activityTime.getName());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        ActivityTimes other = (ActivityTimes) obj;
        return new EqualsBuilder()
                .append(activityTimes, other.activityTimes)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(activityTimes).toHashCode();
    }
}
