package com.welderix.assist.app.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.galteria.communication.messages.MessagePayload;
import com.galteria.data.object.user.ActivityTimes;
import com.galteria.data.object.user.CalendarSettings;
import com.galteria.data.object.user.FavoriteContacts;
import com.galteria.data.object.user.Locations;
import com.galteria.data.object.user.TransportationSettings;

/**
 * One named setting, {name, value}. When read, the name picks the class of the value: the
 * hyphenated and the class-style name of a user setting give the same class, and any other name
 * gives a null value. When written, the value is written as it is and the name as given.
 */
public class SettingsEnvelope {

    @JsonProperty
    private String name;

    @JsonProperty
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXTERNAL_PROPERTY,
            property = "name")
    @JsonSubTypes({
            @JsonSubTypes.Type(value = ActivityTimes.class, name = "activity-times"),
            @JsonSubTypes.Type(value = ActivityTimes.class, name = "ActivityTimes"),
            @JsonSubTypes.Type(value = FavoriteContacts.class, name = "favorite-contacts"),
            @JsonSubTypes.Type(value = FavoriteContacts.class, name = "FavoriteContacts"),
            @JsonSubTypes.Type(value = Locations.class, name = "locations"),
            @JsonSubTypes.Type(value = Locations.class, name = "Locations"),
            @JsonSubTypes.Type(value = CalendarSettings.class, name = "calendar-settings"),
            @JsonSubTypes.Type(value = CalendarSettings.class, name = "CalendarSettings"),
            @JsonSubTypes.Type(value = TransportationSettings.class, name = "transportation-settings"),
            @JsonSubTypes.Type(value = TransportationSettings.class, name = "TransportationSettings")
    })
    private MessagePayload value;

    public SettingsEnvelope() {
    }

    public SettingsEnvelope(String name, MessagePayload value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /**
     * The type info above is for reading only: the name property already names the value.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    public MessagePayload getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "name: " + name + ", value: " + value;
    }
}
