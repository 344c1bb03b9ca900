/*
 * Fluent builder: set version, name and file metadata in any order, then build copies them into a
 * new FirmwareProfile through its setters.
 */
package com.galteria.data.object.unit;

import com.galteria.communication.messages.files.FileMetadata;

/**
 * Builds a {@link FirmwareProfile}.
 */
public class FirmwareProfileBuilder {

    private String version;
    private String name;
    private FileMetadata fileMetadata;

    private FirmwareProfileBuilder() {
    }

    public static FirmwareProfileBuilder aFirmwareProfile() {
        return new FirmwareProfileBuilder();
    }

    public FirmwareProfileBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    public FirmwareProfileBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * The metadata object is kept by reference, so changing it after build changes the built
     * profile too.
     */
    public FirmwareProfileBuilder setFileMetadata(FileMetadata fileMetadata) {
        this.fileMetadata = fileMetadata;
        return this;
    }

    /**
     * Fields never set stay null; each call returns a fresh profile.
     */
    public FirmwareProfile build() {
        FirmwareProfile profile = new FirmwareProfile();
        profile.setVersion(version);
        profile.setName(name);
        profile.setFileMetadata(fileMetadata);
        return profile;
    }
}
