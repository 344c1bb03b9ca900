/*
 * Wraps one FileMetadata as a MessagePayload; equality and hashing rest on the exact class and on
 * that metadata.
 */
package com.galteria.communication.messages.olio_updates;

import com.galteria.communication.messages.MessagePayload;
import com.galteria.communication.messages.files.FileMetadata;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Announces an image file that the watch pulls in chunks by the metadata's identifier.
 */
public class ImageUpdate extends MessagePayload {

    private static final long serialVersionUID = 1L;

    private FileMetadata fileMetadata;

    public ImageUpdate() {
    }

    public FileMetadata getFileMetadata() {
        return fileMetadata;
    }

    public void setFileMetadata(FileMetadata fileMetadata) {
        this.fileMetadata = fileMetadata;
    }

    @Override
    public boolean equals(Object obj) {
        // The && lets the cast run only after super.equals has confirmed that obj is exactly an
        // ImageUpdate; two updates with null metadata are equal.
        return super.equals(obj) && new EqualsBuilder().append(fileMetadata, ((ImageUpdate) obj).fileMetadata).isEquals();
    }

    @Override
    public int hashCode() {
        // appendSuper mixes in the class-name hash from MessagePayload.
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(fileMetadata).toHashCode();
    }

    @Override
    public String toString() {
        return "ImageUpdate{fileMetadata=" + fileMetadata + "}";
    }
}
