/*
 * Message carrying updated ActivityTimes in a public final field set at construction.
 */
package com.welderix.assist.app.events;

import com.galteria.data.object.user.ActivityTimes;

public class TimesUpdatedEvent {

    public final ActivityTimes times;

    public TimesUpdatedEvent(ActivityTimes times) {
        this.times = times;
    }
}
