/*
 * Holds one HTTP header name and value, both set once in the constructor. Two headers are equal
 * when both strings match, with a null matching a null. The hash is built from the same two
 * strings, so it agrees with equals.
 */
package com.galteria.communication.actions;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;

/**
 * One HTTP header of a {@link WebAction}: its name and value.
 */
public class WebHeader implements Serializable {

    private static final long serialVersionUID = 1L;

    private String header;
    private String value;

    public WebHeader(String header, String value) {
        this.header = header;
        this.value = value;
    }

    public String getHeader() {
        return header;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WebHeader)) {
            return false;
        }
        WebHeader other = (WebHeader) obj;
        return new EqualsBuilder().append(header, other.header).append(value, other.value).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(header).append(value).toHashCode();
    }

    @Override
    public String toString() {
        // Renders as name, colon, space, value, for example Accept: text/plain.
        return header + ": " + value;
    }
}
