/*
 * Plain serializable pair of a complication id and an on/off flag, with value equality and hashing
 * over both fields.
 */
package com.galteria.data.object.unit.ui.complication;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;

/**
 * One watch complication: its id (one of R.array.complication_ids, e.g. "complication.pedometer")
 * and whether the watch shows it.
 */
public class ComplicationSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private String complicationId;
    /**
     * Defaults to false, so a new entry is hidden until enabled, unlike TimeZone, which starts
     * enabled.
     */
    private boolean enabled;

    public ComplicationSettings() {
    }

    public String getComplicationId() {
        return complicationId;
    }

    public void setComplicationId(String complicationId) {
        this.complicationId = complicationId;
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
        // Exact class check, so an instance of a subclass is never equal to one of this type.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ComplicationSettings other = (ComplicationSettings) obj;
        return new EqualsBuilder()
                .append(complicationId, other.complicationId)
                .append(enabled, other.enabled)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Seeds 17 and 37 over the same two fields equals compares, so equal settings hash alike.
        return new HashCodeBuilder(17, 37).append(complicationId).append(enabled).toHashCode();
    }
}
