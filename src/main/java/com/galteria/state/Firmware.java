/*
 * A serialisable value describing one firmware release by name, version, file hash and download
 * URL; equality, hashing and toString cover all four fields, and Unit and its Product compare
 * their firmware through these.
 */
package com.galteria.state;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;

/**
 * A firmware release as the web server describes it: name, version, the MD5 hash (lower-case
 * hex) of its file and the URL to download the file from.
 */
public class Firmware implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String version;
    /**
     * Kept as the text given, so a hash in upper-case hex does not equal the same hash in lower
     * case.
     */
    private String firmwareHash;
    private String firmwareUrl;

    public Firmware() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFirmwareHash() {
        return firmwareHash;
    }

    public void setFirmwareHash(String firmwareHash) {
        this.firmwareHash = firmwareHash;
    }

    public String getFirmwareUrl() {
        return firmwareUrl;
    }

    public void setFirmwareUrl(String firmwareUrl) {
        this.firmwareUrl = firmwareUrl;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof rejects null and other types, and each of the four fields must then match,
        // with null matching only null.
        if (!(obj instanceof Firmware)) {
            return false;
        }
        Firmware other = (Firmware) obj;
        return new EqualsBuilder().append(name, other.name).append(version, other.version)
                .append(firmwareHash, other.firmwareHash).append(firmwareUrl, other.firmwareUrl).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(name).append(version).append(firmwareHash).append(firmwareUrl)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Unset fields print as null, e.g. Firmware{name=null, version=null, firmwareHash=null,
        // firmwareUrl=null}.
        return "Firmware{name=" + name + ", version=" + version + ", firmwareHash=" + firmwareHash
                + ", firmwareUrl=" + firmwareUrl + "}";
    }
}
