package com.galteria.communication.messages.unit;

import android.os.Build;

import com.galteria.communication.messages.MessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The phone that a watch (its unit id, the watch's Bluetooth address) is paired with: the phone's
 * platform, model and OS version. Uploaded as the watch's "PairedDeviceProfile" unit setting.
 */
public class PairedDeviceProfile extends MessagePayload {

    private static final long serialVersionUID = 1L;

    private String unitId;
    private String platform;
    private String model;
    private String osVersion;

    /** The profile of this phone for the given watch. */
    public PairedDeviceProfile(String unitId) {
        this.unitId = unitId;
        this.platform = "android";
        this.model = Build.MANUFACTURER + " " + Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        PairedDeviceProfile other = (PairedDeviceProfile) obj;
        return new EqualsBuilder()
                .append(unitId, other.unitId)
                .append(platform, other.platform)
                .append(model, other.model)
                .append(osVersion, other.osVersion)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .appendSuper(super.hashCode())
                .append(unitId)
                .append(platform)
                .append(model)
                .append(osVersion)
                .toHashCode();
    }

    @Override
    public String toString() {
        return "PairedDeviceProfile{unitId=" + unitId + ", platform=" + platform + ", model=" + model
                + ", osVersion=" + osVersion + "}";
    }
}
