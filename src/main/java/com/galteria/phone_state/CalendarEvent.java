/*
 * A serialisable value of one event's start, end, title and description; equality and hashing use
 * exactly these four fields, null-safely through the commons-lang builders.
 */
package com.galteria.phone_state;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;
import java.util.Date;

/**
 * One calendar event instance shown in the watch's calendar complication.
 */
public class CalendarEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The fields are public and mutable, so changing one after the event sits in a hashed
     * collection changes its hash code.
     */
    public Date startTime;
    public Date endTime;
    public String title;
    public String description;

    public CalendarEvent(Date startTime, Date endTime, String title, String description) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
        this.description = description;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so equals(null) is false, while subclasses of
        // CalendarEvent pass.
        if (!(obj instanceof CalendarEvent)) {
            return false;
        }
        CalendarEvent other = (CalendarEvent) obj;
        return new EqualsBuilder().append(startTime, other.startTime).append(endTime, other.endTime)
                .append(title, other.title).append(description, other.description).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(startTime).append(endTime).append(title).append(description)
                .toHashCode();
    }
}
