/*
 * Decides which syncable messages the phone forwards and sends their payloads to the watch.
 * shouldSync accepts a message only when its source flags mark it phone-syncable and its endpoint
 * flags mark it watch-syncable. sendMessagePayload wraps the payload in a CREATE_OR_UPDATE message
 * from phone to watch, using a delegate built in the constructor.
 */
package com.welderix.assist.app.detectors;

import android.content.Context;

import com.galteria.communication.bluetooth.SyncConnectionMonitor;
import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.messages.MessagePayload;
import com.galteria.olios.model.SyncEndPoint;
import com.galteria.olios.model.SyncableMessageMonitor;

public class PhoneSyncConnectionMonitor extends SyncConnectionMonitor {

    private BroadcastDelegate mDetectorDelegate;

    public PhoneSyncConnectionMonitor(Context context) {
        super(context);
        mDetectorDelegate = new BroadcastDelegate(context);
    }

    @Override
    public boolean shouldSync(SyncableMessageMonitor.SyncableMessage syncableMessage) {
        // Both checks must pass; a message only phone-syncable or only watch-syncable is not
        // synced.
        return SyncEndPoint.isPhoneSyncable(syncableMessage.getSourcePointsFlags())
                && SyncEndPoint.isWatchSyncable(syncableMessage.getEndPointsFlags());
    }

    @Override
    public void sendMessagePayload(MessagePayload payload) {
        mDetectorDelegate.sendMessage(new MessageBuilder()
                .setAction(Message.Action.CREATE_OR_UPDATE)
                .setSource("phone")
                .setDestination("watch")
                .setPayload(payload)
                .build());
    }
}
