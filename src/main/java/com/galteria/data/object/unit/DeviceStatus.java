package com.galteria.data.object.unit;

import android.content.ContentResolver;

import com.galteria.olios.model.SerializedUnitRecordMessagePayload;
import com.galteria.olios.model.record.DatabaseRecord;
import com.galteria.olios.model.record.SerializedRecord;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.List;

/**
 * The watch's battery level and charging state, as the watch last sent it. A unit record under
 * "device-status", keyed by the watch's unit id.
 */
public class DeviceStatus extends SerializedUnitRecordMessagePayload {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_NAME = "device-status";

    private int batteryLevel;
    private boolean charging;

    public DeviceStatus() {
    }

    /**
     * The stored status of the paired watch (the first stored one, whatever its unit), or a new
     * status with no date modified when none is stored.
     */
    public static DeviceStatus get(ContentResolver contentResolver) {
        List<DatabaseRecord> records = SerializedRecord.getByType(TYPE_NAME, null, contentResolver);
        for (DatabaseRecord record : records) {
            Object object = ((SerializedRecord) record).getObject();
            if (object instanceof DeviceStatus) {
                return (DeviceStatus) object;
            }
        }
        return new DeviceStatus();
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    /** Battery level in percent. */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        DeviceStatus other = (DeviceStatus) obj;
        return new EqualsBuilder()
                .append(getUnitId(), other.getUnitId())
                .append(batteryLevel, other.batteryLevel)
                .append(charging, other.charging)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(getUnitId()).append(batteryLevel).append(charging).toHashCode();
    }
}
