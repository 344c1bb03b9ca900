/*
 * A per-user record holding one flag; its type name selects its row in the serialized record
 * table, and equality adds the flag to what the base payload compares.
 */
package com.galteria.state;

import com.galteria.olios.model.SerializedUserRecordMessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The watch's do-not-disturb state, a per-user record under the type name "do-not-disturb". The
 * watch sends it when the state changes.
 */
public class DoNotDisturb extends SerializedUserRecordMessagePayload {

    private static final long serialVersionUID = 1L;

    /**
     * Stored rows are found by this name, so changing it leaves rows saved under the old name
     * unread.
     */
    private static final String TYPE_NAME = "do-not-disturb";

    /**
     * It is false until set, so a new instance reads as do-not-disturb off.
     */
    private boolean enabled;

    public DoNotDisturb() {
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        return new EqualsBuilder().append(enabled, ((DoNotDisturb) obj).enabled).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(enabled).toHashCode();
    }
}
