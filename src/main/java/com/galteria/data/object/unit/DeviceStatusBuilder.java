/*
 * Fluent builder that yields a DeviceStatus carrying only a unit id.
 */
package com.galteria.data.object.unit;

/**
 * Builds a {@link DeviceStatus} for a unit; battery level 0, not charging.
 */
public class DeviceStatusBuilder {

    private String unitId;

    private DeviceStatusBuilder() {
    }

    public static DeviceStatusBuilder aDeviceStatus() {
        return new DeviceStatusBuilder();
    }

    public DeviceStatusBuilder setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }

    /**
     * Each call returns a new DeviceStatus; a unit id never set is passed on as null.
     */
    public DeviceStatus build() {
        DeviceStatus deviceStatus = new DeviceStatus();
        deviceStatus.setUnitId(unitId);
        return deviceStatus;
    }
}
