/*
 * Pairs a context name with a value as a small value object built by Jackson: the @JsonCreator
 * constructor takes both properties by name, and equality, hash and the name=value text all use
 * the same two fields.
 */
package com.galteria.data.object.assistant.rule;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;

/**
 * A context a rule waits for: the PersonalAssistantContext named name holding value, e.g.
 * ("location", "home") or ("physicalActivity", "inVehicle").
 */
public class ContextContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String value;

    @JsonCreator
    public ContextContainer(@JsonProperty("name") String name, @JsonProperty("value") String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, and accepts a subclass instance that has the same name and
        // value.
        if (!(obj instanceof ContextContainer)) {
            return false;
        }
        ContextContainer other = (ContextContainer) obj;
        return new EqualsBuilder().append(name, other.name).append(value, other.value).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(name).append(value).toHashCode();
    }

    @Override
    public String toString() {
        // e.g. location=home; a missing part prints as null.
        return name + "=" + value;
    }
}
