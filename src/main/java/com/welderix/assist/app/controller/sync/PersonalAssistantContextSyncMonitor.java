/*
 * Watches the personal assistant context table and turns each changed row into a sync message.
 * uriForRecords gives the table to watch. Each updated URI is read back through the content
 * resolver into a PersonalAssistantContext, which serves as the payload, and its context value
 * serves as the change hash. Payloads go to the adapters returned by syncAdapters, here only the
 * Bluetooth one.
 */
package com.welderix.assist.app.controller.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.galteria.data.object.context.PersonalAssistantContext;
import com.galteria.olios.model.SyncableMessageMonitor;

import java.util.LinkedList;
import java.util.List;

public class PersonalAssistantContextSyncMonitor extends SyncableMessageMonitor
{

    protected List<SyncAdapter> syncAdapters = new LinkedList<>();
    private ContentResolver contentResolver;

    public PersonalAssistantContextSyncMonitor(Context context, ContentResolver contentResolver)
    {
        this.contentResolver = contentResolver;

        syncAdapters.add(new BluetoothSyncAdapter(context));
    }

    @Override
    public Uri uriForRecords()
    {
        return PersonalAssistantContext.staticFactory().getRecordInstance().tableUri();
    }

    @Override
    public SyncableMessageMonitor.SyncableMessage payloadFromUpdatedUri(Uri uri)
    {
        return PersonalAssistantContext.personalAssistantContext(uri, contentResolver);
    }

    @Override
    public String hashFromUpdatedUri(Uri uri)
    {
        PersonalAssistantContext paContext = PersonalAssistantContext.personalAssistantContext(uri, contentResolver);
        // A URI that no longer resolves to a record yields a null hash rather than an exception.
        return paContext == null ? null : paContext.getContextValue();
    }

    @Override
    public List<SyncAdapter> syncAdapters()
    {
        return syncAdapters;
    }
}
