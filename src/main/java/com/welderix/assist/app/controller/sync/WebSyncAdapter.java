/*
 * Pushes user settings records to the web API and ignores unit records. For each payload passed to
 * payloadUpdated, only a user record payload is sent, under its type name, through putUserSettings
 * on the shared OlioApi instance.
 */
package com.welderix.assist.app.controller.sync;

import android.content.Context;

import com.galteria.olios.model.SerializedUnitRecordMessagePayload;
import com.galteria.olios.model.SerializedUserRecordMessagePayload;
import com.galteria.olios.model.SyncableMessageMonitor;
import com.welderix.assist.app.api.OlioApi;
import com.welderix.assist.app.detectors.BroadcastDelegate;

public class WebSyncAdapter implements SyncableMessageMonitor.SyncAdapter
{

    private BroadcastDelegate mDetectorDelegate;
    private Context context;

    public WebSyncAdapter(Context context)
    {
        this.context = context;
        this.mDetectorDelegate = new BroadcastDelegate(context);
    }

    @Override
    public void payloadUpdated(SyncableMessageMonitor.SyncableMessage payload)
    {
        // Unit record payloads, and any other payload type, fall through without a call.
        if (!(payload instanceof SerializedUnitRecordMessagePayload)
                && payload instanceof SerializedUserRecordMessagePayload)
        {
            OlioApi.getInstance().putUserSettings(payload.typeName(), payload.getMessagePayload());
        }
    }
}
