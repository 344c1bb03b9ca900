package com.galteria.communication.messages.files;

import com.galteria.communication.messages.MessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Asks the other side for the bytes of a file it offered, starting at a byte offset. A request
 * whose offset equals the file's size asks for nothing more: it acknowledges the whole file.
 */
public class ChunkRequest extends MessagePayload {

    private static final long serialVersionUID = 1L;

    private String fileIdentifier;
    private int requestedStartingByte;

    public ChunkRequest(String fileIdentifier, int requestedStartingByte) {
        this.fileIdentifier = fileIdentifier;
        this.requestedStartingByte = requestedStartingByte;
    }

    public String getFileIdentifier() {
        return fileIdentifier;
    }

    public int getRequestedStartingByte() {
        return requestedStartingByte;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        ChunkRequest other = (ChunkRequest) obj;
        return new EqualsBuilder()
                .append(fileIdentifier, other.fileIdentifier)
                .append(requestedStartingByte, other.requestedStartingByte)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .appendSuper(super.hashCode())
                .append(fileIdentifier)
                .append(requestedStartingByte)
                .toHashCode();
    }

    @Override
    public String toString() {
        return "ChunkRequest{fileIdentifier=" + fileIdentifier + ", requestedStartingByte="
                + requestedStartingByte + "}";
    }
}
