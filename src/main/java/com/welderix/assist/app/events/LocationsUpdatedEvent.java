/*
 * Message carrying an updated Locations value in a public final field for receivers.
 */
package com.welderix.assist.app.events;

import com.galteria.data.object.user.Locations;

public class LocationsUpdatedEvent {

    public final Locations locations;

    public LocationsUpdatedEvent(Locations locations) {
        this.locations = locations;
    }
}
