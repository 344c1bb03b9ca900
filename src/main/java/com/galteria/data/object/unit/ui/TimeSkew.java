/*
 * Unit record payload holding one signed minute offset; typeName gives the record type it is
 * stored under, and equality covers the unit id and the offset.
 */
package com.galteria.data.object.unit.ui;

import com.galteria.olios.model.SerializedUnitRecordMessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The user's offset of the watch clock, in minutes (negative is behind). A unit record under
 * "time-skew", keyed by the watch's unit id.
 */
public class TimeSkew extends SerializedUnitRecordMessagePayload {

    private static final long serialVersionUID = 1L;

    /**
     * Returned by typeName; other code can compare a record's type name against it.
     */
    public static final String TYPE_NAME = "time-skew";

    /**
     * Minutes as an int, e.g. -30 puts the watch half an hour behind.
     */
    private int timeSkew;

    public TimeSkew() {
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    public int getTimeSkew() {
        return timeSkew;
    }

    public void setTimeSkew(int timeSkew) {
        this.timeSkew = timeSkew;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        TimeSkew other = (TimeSkew) obj;
        // The unit id is compared as well, so the same skew on two watches does not count as
        // equal.
        return new EqualsBuilder()
                .append(getUnitId(), other.getUnitId())
                .append(timeSkew, other.timeSkew)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares.
        return new HashCodeBuilder(17, 37).append(getUnitId()).append(timeSkew).toHashCode();
    }
}
