/*
 * Pairs a string identifier with a FileMetadata as a MessagePayload, set through setters or
 * JsonFileUpdateBuilder. equals and hashCode take both fields and the exact class into account.
 */
package com.galteria.communication.messages.olio_updates;

import com.galteria.communication.messages.MessagePayload;
import com.galteria.communication.messages.files.FileMetadata;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Announces a JSON settings file that the watch pulls in chunks by the metadata's identifier. The
 * identifier names the settings the file holds (its file name).
 */
public class JsonFileUpdate extends MessagePayload {

    private static final long serialVersionUID = 1L;

    /**
     * Kept apart from the metadata's own fileIdentifier; nothing here ties the two together, so
     * they may differ.
     */
    private String identifier;
    private FileMetadata metadata;

    public JsonFileUpdate() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public FileMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(FileMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast relies on super.equals, which has already rejected null and any other class.
        JsonFileUpdate other = (JsonFileUpdate) obj;
        return new EqualsBuilder().append(identifier, other.identifier).append(metadata, other.metadata).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, after the class-name hash.
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(identifier).append(metadata).toHashCode();
    }

    @Override
    public String toString() {
        return "JsonFileUpdate{identifier=" + identifier + ", metadata=" + metadata + "}";
    }
}
