package com.galteria.communication.bluetooth;

import android.content.ContentResolver;
import android.content.Context;

import com.galteria.communication.messages.MessagePayload;
import com.galteria.data.object.bluetooth_status.BluetoothNotificationObserver;
import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.olios.detector.ManagedDetector;
import com.galteria.olios.model.DataContract;
import com.galteria.olios.model.SyncableMessageMonitor;
import com.galteria.olios.model.record.DatabaseRecord;
import com.galteria.olios.model.record.SerializedRecord;
import com.galteria.util.ALog;

import java.util.List;

/**
 * Resends the stored records when the watch (re)connects. The sync monitors pass on only the
 * records that change, so whatever changed while the link was down is caught up here: every
 * syncable record of the store (the objects kept in the serialized record table and the records
 * of the other tables that are syncable themselves) that the subclass accepts is sent.
 */
public abstract class SyncConnectionMonitor implements ManagedDetector {

    private final Context context;

    public SyncConnectionMonitor(Context context) {
        this.context = context;
    }

    /** Whether the record goes out on a resync. */
    public abstract boolean shouldSync(SyncableMessageMonitor.SyncableMessage syncableMessage);

    public abstract void sendMessagePayload(MessagePayload payload);

    @Override
    public void update() {
        ContentResolver contentResolver = context.getContentResolver();
        int sent = 0;
        for (DatabaseRecord.DatabaseRecordFactory table : DataContract.getDatabaseTables()) {
            List<DatabaseRecord> records = DatabaseRecord.queryRecords(contentResolver,
                    table.getRecordInstance().tableUri(), null, null, table);
            for (DatabaseRecord record : records) {
                Object candidate = record instanceof SerializedRecord ? ((SerializedRecord) record).getObject() : record;
                if (candidate instanceof SyncableMessageMonitor.SyncableMessage) {
                    SyncableMessageMonitor.SyncableMessage syncableMessage = (SyncableMessageMonitor.SyncableMessage) candidate;
                    if (shouldSync(syncableMessage)) {
                        sendMessagePayload(syncableMessage.getMessagePayload());
                        sent++;
                    }
                }
            }
        }
        ALog.d("Resynced %d records", sent);
    }

    @Override
    public void onDisconnect() {
    }

    /** No periodic run: only a reconnection starts one. */
    @Override
    public Long updateFrequency() {
        return null;
    }

    @Override
    public boolean updateOnReconnect() {
        return true;
    }

    @Override
    public boolean shouldUpdate() {
        return BluetoothStatus.isBluetoothConnected(context.getContentResolver(),
                BluetoothNotificationObserver.Platform.PHONE);
    }

    @Override
    public void register() {
    }

    @Override
    public void unregister() {
    }
}
