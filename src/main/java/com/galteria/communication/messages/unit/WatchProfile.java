package com.galteria.communication.messages.unit;

import android.content.ContentResolver;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.galteria.olios.model.SerializedUnitRecordMessagePayload;
import com.galteria.olios.model.SyncEndPoint;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The watch's report of its firmware (name and version), stored on the phone under the watch's
 * unit id. The version is "unknown" while the watch can't tell it.
 */
public class WatchProfile extends SerializedUnitRecordMessagePayload {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_NAME = "watch-profile";

    private String firmwareName;
    private String firmwareVersion;

    public WatchProfile() {
    }

    /** The stored profile of the watch, or null when the watch hasn't reported one. */
    public static WatchProfile get(ContentResolver contentResolver, String unitId) {
        return storedRecord(WatchProfile.class, TYPE_NAME, unitId, contentResolver);
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    /**
     * The watch is the source of its profile: the sync monitors keep it on the phone and pass it on
     * to no end point (BluetoothMessageManager uploads it to the web itself).
     */
    @JsonIgnore
    @Override
    public int getEndPointsFlags() {
        return SyncEndPoint.PHONE;
    }

    public String getFirmwareName() {
        return firmwareName;
    }

    public void setFirmwareName(String firmwareName) {
        this.firmwareName = firmwareName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        WatchProfile other = (WatchProfile) obj;
        return new EqualsBuilder()
                .append(getUnitId(), other.getUnitId())
                .append(firmwareName, other.firmwareName)
                .append(firmwareVersion, other.firmwareVersion)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .appendSuper(super.hashCode())
                .append(getUnitId())
                .append(firmwareName)
                .append(firmwareVersion)
                .toHashCode();
    }

    @Override
    public String toString() {
        return "WatchProfile{unitId=" + getUnitId() + ", firmwareName=" + firmwareName + ", firmwareVersion="
                + firmwareVersion + "}";
    }
}
