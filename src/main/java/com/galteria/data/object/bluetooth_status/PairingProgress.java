package com.galteria.data.object.bluetooth_status;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.galteria.olios.model.record.DatabaseRecord;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * How far pairing and setup with the watch have come, kept as the one row of its table. 0 until
 * anything is stored; the assistant's rules follow contexts at 5 and rule changes at 7. The app
 * stores 5 once a watch is paired and 0 once it is unpaired (UserManager.updateUnitId).
 */
public class PairingProgress extends DatabaseRecord {

    private static final long serialVersionUID = 1L;

    private static final String TABLE_NAME = "pairing_progress";
    private static final String COLUMN_PAIRING_STATUS = "pairing_status";

    public static final DatabaseRecordFactory FACTORY = new DatabaseRecordFactory() {
        @Override
        public DatabaseRecord getRecordInstance() {
            return new PairingProgress();
        }
    };

    private int pairingStatus;

    public PairingProgress() {
    }

    /** The stored progress, or a new one (status 0) when none is stored. */
    public static PairingProgress pairingProgress(ContentResolver contentResolver) {
        PairingProgress progress = queryRecord(contentResolver, new PairingProgress().tableUri(), null, null, FACTORY);
        return progress != null ? progress : new PairingProgress();
    }

    /** Stores the progress as the table's one row. */
    public void save(ContentResolver contentResolver) {
        saveOver(contentResolver, null);
    }

    public int getPairingStatus() {
        return pairingStatus;
    }

    public void setPairingStatus(int pairingStatus) {
        this.pairingStatus = pairingStatus;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public String columnDefinitions() {
        return COLUMN_PAIRING_STATUS + " INTEGER";
    }

    @Override
    protected ContentValues contentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PAIRING_STATUS, pairingStatus);
        return values;
    }

    @Override
    protected void readColumns(Cursor cursor) {
        pairingStatus = getInt(cursor, COLUMN_PAIRING_STATUS);
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && new EqualsBuilder().append(pairingStatus, ((PairingProgress) obj).pairingStatus)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(pairingStatus).toHashCode();
    }
}
