package com.galteria.olios.model;

import android.content.ContentResolver;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.galteria.olios.model.record.SerializedRecord;

/**
 * A per-watch record kept in the SerializedRecord table under its type name and the watch's unit
 * id (its Bluetooth address). It syncs between the phone and the watch, not the web.
 */
public abstract class SerializedUnitRecordMessagePayload extends SerializedUserRecordMessagePayload {

    private static final long serialVersionUID = 1L;

    private String unitId;

    @JsonIgnore
    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String recordKey() {
        return unitId;
    }

    @JsonIgnore
    @Override
    public int getEndPointsFlags() {
        return SyncEndPoint.PHONE | SyncEndPoint.WATCH;
    }

    /** Deletes every unit record. */
    public static void deleteAll(ContentResolver contentResolver) {
        SerializedRecord.deleteAllWithKey(contentResolver);
    }
}
