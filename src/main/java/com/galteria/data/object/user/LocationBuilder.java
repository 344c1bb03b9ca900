/*
 * Collects place fields in a fluent chain and copies all six into a new Location on build.
 */
package com.galteria.data.object.user;

/**
 * Builds a {@link Location}.
 */
public class LocationBuilder {

    private String displayName;
    private String displayAddress;
    private String googlePlaceId;
    /**
     * Coordinates default to 0.0 when never set.
     */
    private double latitude;
    private double longitude;
    /**
     * Null unless set, and build passes null through.
     */
    private Location.LocationType locationType;

    private LocationBuilder() {
    }

    /**
     * The only way to get a builder, since the constructor is private.
     */
    public static LocationBuilder aLocation() {
        return new LocationBuilder();
    }

    public LocationBuilder setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public LocationBuilder setDisplayAddress(String displayAddress) {
        this.displayAddress = displayAddress;
        return this;
    }

    public LocationBuilder setGooglePlaceId(String googlePlaceId) {
        this.googlePlaceId = googlePlaceId;
        return this;
    }

    public LocationBuilder setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public LocationBuilder setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public LocationBuilder setLocationType(Location.LocationType locationType) {
        this.locationType = locationType;
        return this;
    }

    /**
     * Each call makes a new Location, so one builder can produce several places. Give each a
     * distinct display name, because Locations keys places by it and a second place with the same
     * name replaces the first.
     */
    public Location build() {
        Location location = new Location();
        location.setDisplayName(displayName);
        location.setDisplayAddress(displayAddress);
        location.setGooglePlaceId(googlePlaceId);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setLocationType(locationType);
        return location;
    }
}
