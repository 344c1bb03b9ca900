package com.galteria.olios.model;

import android.content.ContentResolver;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.galteria.communication.messages.MessagePayload;
import com.galteria.olios.model.record.SerializedRecord;

/**
 * A per-user setting kept in the SerializedRecord table under its type name, with no key. Saving
 * it on the phone marks the phone as its source, so the sync monitor sends it on to the watch and
 * the web; a copy that came from the watch is stored with the watch as its source and is not sent
 * back.
 */
public abstract class SerializedUserRecordMessagePayload extends MessagePayload
        implements SyncableMessageMonitor.SyncableMessage {

    private static final long serialVersionUID = 1L;

    private int sourcePointsFlags = SyncEndPoint.PHONE;
    private transient Long dateModified;

    /** The key of the record: none for a user record. */
    public String recordKey() {
        return null;
    }

    public void save(ContentResolver contentResolver) {
        sourcePointsFlags = SyncEndPoint.PHONE;
        SerializedRecord.saveObject(this, typeName(), recordKey(), contentResolver);
    }

    /** Stores a record that the watch sent. */
    public void applyObjectSync(ContentResolver contentResolver) {
        sourcePointsFlags = SyncEndPoint.WATCH;
        SerializedRecord.saveObject(this, typeName(), recordKey(), contentResolver);
    }

    @JsonIgnore
    @Override
    public int getSourcePointsFlags() {
        return sourcePointsFlags;
    }

    @JsonIgnore
    @Override
    public int getEndPointsFlags() {
        return SyncEndPoint.PHONE | SyncEndPoint.WATCH | SyncEndPoint.WEB;
    }

    @JsonIgnore
    @Override
    public MessagePayload getMessagePayload() {
        return this;
    }

    /** When the stored row was last written; null for an object that was never stored. */
    @JsonIgnore
    public Long getDateModified() {
        return dateModified;
    }

    public void setDateModified(Long dateModified) {
        this.dateModified = dateModified;
    }

    /** The stored record of the type and key, or null when there is none of that class. */
    protected static <T> T storedRecord(Class<T> type, String typeName, String key, ContentResolver contentResolver) {
        Object object = SerializedRecord.objectForType(typeName, key, contentResolver);
        return type.isInstance(object) ? type.cast(object) : null;
    }
}
