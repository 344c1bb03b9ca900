/*
 * Holds the watch's complication list as one user record. typeName reports the record key, and
 * equality and hashing rest on the list alone once the superclass comparison passes.
 */
package com.galteria.data.object.unit.ui.complication;

import com.galteria.olios.model.SerializedUserRecordMessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered complications of the watch, saved whole. A user record under
 * "complication-settings".
 */
public class ComplicationsSettings extends SerializedUserRecordMessagePayload {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_NAME = "complication-settings";

    /**
     * Starts empty rather than null, so a new record can be appended to at once.
     */
    private List<ComplicationSettings> complications = new ArrayList<>();

    public ComplicationsSettings() {
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    /** The live, ordered list. */
    public List<ComplicationSettings> getComplications() {
        return complications;
    }

    /**
     * Stores the given reference without copying, so later changes to that list show in this
     * record; null is accepted.
     */
    public void setComplications(List<ComplicationSettings> complications) {
        this.complications = complications;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // The superclass must judge the two equal before the lists are compared element by
        // element, so order counts.
        if (!super.equals(obj)) {
            return false;
        }
        ComplicationsSettings other = (ComplicationsSettings) obj;
        return new EqualsBuilder()
                .append(complications, other.complications)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Only the list feeds the hash; records equal here have equal lists, so they hash alike.
        return new HashCodeBuilder(17, 37).append(complications).toHashCode();
    }
}
