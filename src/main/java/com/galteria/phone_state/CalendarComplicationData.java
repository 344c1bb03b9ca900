/*
 * A payload carrying a list of calendar events; equality and hashing add that list to what the
 * base payload already compares.
 */
package com.galteria.phone_state;

import com.galteria.communication.messages.MessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.List;

/**
 * The user's upcoming calendar events, sorted by start time, for the watch's calendar
 * complication.
 */
public class CalendarComplicationData extends MessagePayload {

    private static final long serialVersionUID = 1L;

    private List<CalendarEvent> calendarEvents;

    public CalendarComplicationData() {
    }

    public List<CalendarEvent> getCalendarEvents() {
        return calendarEvents;
    }

    public void setCalendarEvents(List<CalendarEvent> calendarEvents) {
        this.calendarEvents = calendarEvents;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast needs super.equals to have turned away objects of other classes. Lists compare
        // element by element through CalendarEvent.equals, and a null list equals only a null
        // list.
        return new EqualsBuilder().append(calendarEvents, ((CalendarComplicationData) obj).calendarEvents).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs odd seeds such as 17 and 37, and the base hash is folded in so
        // equal payloads hash alike.
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(calendarEvents).toHashCode();
    }
}
