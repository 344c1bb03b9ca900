/*
 * Message carrying updated TransportationSettings; the value passed to the constructor is exposed
 * as is through the final transportationOptions field.
 */
package com.welderix.assist.app.events;

import com.galteria.data.object.user.TransportationSettings;

public class TransportationOptionsUpdatedEvent {

    public final TransportationSettings transportationOptions;

    public TransportationOptionsUpdatedEvent(TransportationSettings transportationOptions) {
        this.transportationOptions = transportationOptions;
    }
}
