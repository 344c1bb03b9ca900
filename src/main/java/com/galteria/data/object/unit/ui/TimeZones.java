package com.galteria.data.object.unit.ui;

import android.content.ContentResolver;

import com.galteria.olios.model.SerializedUserRecordMessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered world-clock cities of the watch (at most 10, which the screen enforces), saved
 * whole. A user record under "time-zones".
 */
public class TimeZones extends SerializedUserRecordMessagePayload {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_NAME = "time-zones";

    private List<TimeZone> timeZones = new ArrayList<>();

    public TimeZones() {
    }

    /** The stored time zones, or an empty list when none are stored. */
    public static TimeZones get(ContentResolver contentResolver) {
        TimeZones stored = storedRecord(TimeZones.class, TYPE_NAME, null, contentResolver);
        return stored != null ? stored : new TimeZones();
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    /** The live, ordered list. */
    public List<TimeZone> getTimeZones() {
        return timeZones;
    }

    public void setTimeZones(List<TimeZone> timeZones) {
        this.timeZones = timeZones;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        TimeZones other = (TimeZones) obj;
        return new EqualsBuilder()
                .append(timeZones, other.timeZones)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(timeZones).toHashCode();
    }
}
