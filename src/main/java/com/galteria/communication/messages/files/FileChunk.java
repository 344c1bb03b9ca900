/*
 * Carries a slice of a file's bytes with the file's identifier, the slice's starting offset, the
 * whole file's length and the sender. equals and hashCode compare the byte array by content, and
 * they also require the same concrete class through MessagePayload.equals.
 */
package com.galteria.communication.messages.files;

import com.galteria.communication.messages.MessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * One slice of a file, sent in answer to a {@link ChunkRequest}: the bytes from startingByte on,
 * with the size of the whole file so that the receiver knows when it has all of it.
 */
public class FileChunk extends MessagePayload {

    private static final long serialVersionUID = 1L;

    private String fileIdentifier;
    private int startingByte;
    /**
     * The array is stored and returned as given, not copied, so a caller's later changes to it
     * show through the chunk.
     */
    private byte[] data;
    private int fileLength;
    private String sender;

    public FileChunk(String fileIdentifier, int startingByte, byte[] data, int fileLength, String sender) {
        this.fileIdentifier = fileIdentifier;
        this.startingByte = startingByte;
        this.data = data;
        this.fileLength = fileLength;
        this.sender = sender;
    }

    public String getFileIdentifier() {
        return fileIdentifier;
    }

    public int getStartingByte() {
        return startingByte;
    }

    public byte[] getData() {
        return data;
    }

    public int getFileLength() {
        return fileLength;
    }

    @Override
    public boolean equals(Object obj) {
        // MessagePayload.equals returns false unless obj has exactly this class, so the cast on
        // the next line cannot fail.
        if (!super.equals(obj)) {
            return false;
        }
        FileChunk other = (FileChunk) obj;
        // EqualsBuilder compares the data arrays element by element, so two chunks with equal
        // bytes in different arrays are equal.
        return new EqualsBuilder()
                .append(fileIdentifier, other.fileIdentifier)
                .append(startingByte, other.startingByte)
                .append(data, other.data)
                .append(fileLength, other.fileLength)
                .append(sender, other.sender)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .appendSuper(super.hashCode())
                .append(fileIdentifier)
                .append(startingByte)
                .append(data)
                .append(fileLength)
                .append(sender)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Shows how many bytes data holds rather than the bytes themselves; a null array counts as
        // 0.
        return "FileChunk{fileIdentifier=" + fileIdentifier + ", startingByte=" + startingByte
                + ", length=" + (data == null ? 0 : data.length) + ", fileLength=" + fileLength
                + ", sender=" + sender + "}";
    }
}
