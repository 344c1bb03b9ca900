/*
 * Message payload with three plain properties, set and read through the accessors and usually made
 * with FirmwareProfileBuilder. Equality runs MessagePayload's own check first, then compares the
 * three fields, and hashing uses the same three fields.
 */
package com.galteria.data.object.unit;

import com.galteria.communication.messages.MessagePayload;
import com.galteria.communication.messages.files.FileMetadata;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Announces a firmware file to the watch: the firmware's version and name and the metadata of the
 * file (identifier, length, MD5 hash, source) that the watch then pulls in chunks.
 */
public class FirmwareProfile extends MessagePayload {

    private static final long serialVersionUID = 1L;

    private String version;
    private String name;
    /**
     * Compared through FileMetadata's own equals inside EqualsBuilder, so two profiles match only
     * if their metadata does.
     */
    private FileMetadata fileMetadata;

    public FirmwareProfile() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FileMetadata getFileMetadata() {
        return fileMetadata;
    }

    public void setFileMetadata(FileMetadata fileMetadata) {
        this.fileMetadata = fileMetadata;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity shortcut before the super check.
        if (obj == this) {
            return true;
        }
        // super.equals decides first; only when it passes are version, name and metadata compared.
        if (!super.equals(obj)) {
            return false;
        }
        FirmwareProfile other = (FirmwareProfile) obj;
        return new EqualsBuilder()
                .append(version, other.version)
                .append(name, other.name)
                .append(fileMetadata, other.fileMetadata)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so profiles that are equal get equal
        // hashes.
        return new HashCodeBuilder(17, 37).append(version).append(name).append(fileMetadata).toHashCode();
    }
}
