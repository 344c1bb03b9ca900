/*
 * Plain serializable value for one world-clock entry, kept in the list of TimeZones. Equality and
 * hashing cover all four fields, the location and the enabled flag included, so toggling an entry
 * makes it unequal to its earlier copy.
 */
package com.galteria.data.object.unit.ui;

import com.galteria.data.object.user.Location;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;

/**
 * An extra world-clock city of the watch: the place's display name, its time zone id (e.g.
 * "Europe/Paris"), the place's location (for its weather; may be null) and whether the watch shows
 * it. A new entry is enabled.
 */
public class TimeZone implements Serializable {

    private static final long serialVersionUID = 1L;

    private String displayName;
    private String timeZoneId;
    /**
     * Compared through Location's own equals in equals and hashCode; null is allowed, and
     * EqualsBuilder treats two nulls as equal.
     */
    private Location location;
    /**
     * Set true by this initializer rather than a setter, so the no-argument constructor already
     * gives a shown entry.
     */
    private boolean enabled = true;

    public TimeZone() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Exact class match rather than instanceof, so an instance of a subclass never equals a
        // TimeZone.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        TimeZone other = (TimeZone) obj;
        return new EqualsBuilder()
                .append(displayName, other.displayName)
                .append(timeZoneId, other.timeZoneId)
                .append(location, other.location)
                .append(enabled, other.enabled)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Seeds 17 and 37 over the same four fields equals compares, so equal entries hash alike.
        return new HashCodeBuilder(17, 37)
                .append(displayName)
                .append(timeZoneId)
                .append(location)
                .append(enabled)
                .toHashCode();
    }
}
