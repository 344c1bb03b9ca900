/*
 * A payload holding one on-or-off flag; equality and hashing add that flag to what the base
 * payload compares.
 */
package com.galteria.state;

import com.galteria.communication.messages.MessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Command from the phone that switches the watch's retail (demo) mode on or off.
 */
public class RetailMode extends MessagePayload {

    private static final long serialVersionUID = 1L;

    /**
     * It is false until set, so a command built without setEnabled switches retail mode off.
     */
    private boolean enabled;

    public RetailMode() {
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
        // The cast needs super.equals to have turned away objects of other classes.
        return new EqualsBuilder().append(enabled, ((RetailMode) obj).enabled).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(enabled).toHashCode();
    }
}
