/*
 * Immutable message carrying the changed CalendarSettings, which subscribers read through its
 * public final field.
 */
package com.welderix.assist.app.events;

import com.galteria.data.object.user.CalendarSettings;

public class CalendarsUpdatedEvent {

    public final CalendarSettings calendars;

    public CalendarsUpdatedEvent(CalendarSettings calendars) {
        this.calendars = calendars;
    }
}
