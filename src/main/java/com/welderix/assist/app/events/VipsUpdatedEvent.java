/*
 * Message carrying an updated FavoriteContacts value in the public final vips field.
 */
package com.welderix.assist.app.events;

import com.galteria.data.object.user.FavoriteContacts;

public class VipsUpdatedEvent {

    public final FavoriteContacts vips;

    public VipsUpdatedEvent(FavoriteContacts vips) {
        this.vips = vips;
    }
}
