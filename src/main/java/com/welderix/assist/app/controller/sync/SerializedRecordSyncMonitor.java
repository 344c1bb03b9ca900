/*
 * Watches the serialized record table and offers changed unit or user records to a Bluetooth
 * adapter and a web adapter. Each updated URI is resolved through the content resolver. The stored
 * object becomes the payload only when it is a unit or user record payload. The hash is read
 * separately through recordHashForUri, without loading the object.
 */
package com.welderix.assist.app.controller.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.galteria.olios.model.SerializedUnitRecordMessagePayload;
import com.galteria.olios.model.SerializedUserRecordMessagePayload;
import com.galteria.olios.model.SyncableMessageMonitor;
import com.galteria.olios.model.record.SerializedRecord;

import java.util.LinkedList;
import java.util.List;

public class SerializedRecordSyncMonitor extends SyncableMessageMonitor
{

    protected List<SyncAdapter> syncAdapters;
    private ContentResolver contentResolver;

    public SerializedRecordSyncMonitor(Context context, ContentResolver contentResolver)
    {
        this.contentResolver = contentResolver;
        this.syncAdapters = new LinkedList<>();
        // Adapters stay in insertion order, Bluetooth first and then web, and each one filters the
        // payload again on its own.
        syncAdapters.add(new BluetoothSyncAdapter(context));
        syncAdapters.add(new WebSyncAdapter(context));
    }


    @Override
    public Uri uriForRecords()
    {
        return new SerializedRecord().tableUri();
    }

    @Override
    public SyncableMessageMonitor.SyncableMessage payloadFromUpdatedUri(Uri uri)
    {
        SerializedRecord serializedRecord = SerializedRecord.recordForUri(uri, contentResolver);
        // A URI with no record, or any other kind of stored object, returns null, so unrelated
        // serialized records are not offered for sync. The cast assumes both accepted payload
        // classes are SyncableMessage types.
        if (serializedRecord != null
                && (serializedRecord.getObject() instanceof SerializedUnitRecordMessagePayload
                || serializedRecord.getObject() instanceof SerializedUserRecordMessagePayload))
        {
            return (SyncableMessageMonitor.SyncableMessage) serializedRecord.getObject();
        } else
        {
            return null;
        }
    }

    @Override
    public String hashFromUpdatedUri(Uri uri)
    {
        return SerializedRecord.recordHashForUri(uri, contentResolver);
    }

    @Override
    public List<SyncAdapter> syncAdapters()
    {
        return syncAdapters;
    }

}
