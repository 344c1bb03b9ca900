/*
 * Forwards updated sync payloads from the phone to the watch. For each changed payload whose flags
 * allow phone-to-watch sync, payloadUpdated wraps it in a create-or-update message from "phone" to
 * "watch" and hands it to the BroadcastDelegate built in the constructor.
 */
package com.welderix.assist.app.controller.sync;

import android.content.Context;

import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.olios.model.SyncEndPoint;
import com.galteria.olios.model.SyncableMessageMonitor;
import com.welderix.assist.app.detectors.BroadcastDelegate;

public class BluetoothSyncAdapter implements SyncableMessageMonitor.SyncAdapter
{

    private BroadcastDelegate mDetectorDelegate;
    private Context context;

    public BluetoothSyncAdapter(Context context)
    {
        this.context = context;
        mDetectorDelegate = new BroadcastDelegate(context);
    }

    @Override
    public void payloadUpdated(SyncableMessageMonitor.SyncableMessage payload)
    {
        // Both checks must pass: the source flags must include the phone and the end-point flags
        // the watch; otherwise the payload is dropped without any message.
        if (SyncEndPoint.isPhoneSyncable(payload.getSourcePointsFlags())
                && SyncEndPoint.isWatchSyncable(payload.getEndPointsFlags()))
        {
            mDetectorDelegate.sendMessage(new MessageBuilder()
                    .setAction(Message.Action.CREATE_OR_UPDATE)
                    .setDestination("watch")
                    .setPayload(payload.getMessagePayload())
                    .setSource("phone").build());
        }
    }
}
