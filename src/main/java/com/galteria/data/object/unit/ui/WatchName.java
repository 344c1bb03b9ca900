/*
 * Unit record payload holding one string name; typeName ties it to its record type, and equality
 * covers the unit id and the name.
 */
package com.galteria.data.object.unit.ui;

import com.galteria.olios.model.SerializedUnitRecordMessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The name the user gave the watch. A unit record under "watch-name", keyed by the watch's unit id.
 */
public class WatchName extends SerializedUnitRecordMessagePayload {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_NAME = "watch-name";

    /**
     * May be null; EqualsBuilder treats two null names as equal.
     */
    private String name;

    public WatchName() {
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        WatchName other = (WatchName) obj;
        // After super.equals passes, both unit id and name must match, so the same name on two
        // watches is not equal.
        return new EqualsBuilder()
                .append(getUnitId(), other.getUnitId())
                .append(name, other.name)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(getUnitId()).append(name).toHashCode();
    }
}
