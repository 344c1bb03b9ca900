/*
 * Reads every personal assistant context record from the content resolver on each update. Each
 * record is sent as its own CREATE_OR_UPDATE message from phone to watch through the delegate
 * given to the constructor. It is scheduled every twelve hours and on reconnect, and runs only
 * while shouldUpdate holds.
 */
package com.welderix.assist.app.detectors;

import android.content.Context;

import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.data.object.context.PersonalAssistantContext;
import com.galteria.olios.detector.ManagedDetector;

import java.util.List;

/**
 * Sends all personal assistant context records to the watch.
 */
public class PersonalAssistantContextDetector implements ManagedDetector {

    /**
     * Supplied by the caller rather than built here, so messages go through whatever delegate the
     * owner shares.
     */
    private BroadcastDelegate mDetectorDelegate;
    private Context context;

    public PersonalAssistantContextDetector(Context context, BroadcastDelegate detectorDelegate) {
        this.context = context;
        this.mDetectorDelegate = detectorDelegate;
    }

    @Override
    public void update() {
        List<PersonalAssistantContext> allAssistantContext =
                PersonalAssistantContext.allRecords(context.getContentResolver());
        // One message per record; with no records nothing is sent, not even a message saying the
        // set is empty.
        for (PersonalAssistantContext personalAssistantContext : allAssistantContext) {
            MessageBuilder messageBuilder = new MessageBuilder();
            Message personalAssistantContextMessage = messageBuilder.setAction(Message.Action.CREATE_OR_UPDATE)
                    .setDestination("watch").setPayload(personalAssistantContext)
                    .setSource("phone").build();
            mDetectorDelegate.sendMessage(personalAssistantContextMessage);
        }
    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public Long updateFrequency() {
        // 12 × 3600000 ms = 43200000 ms, twelve hours.
        return 12 * 3600000L;
    }

    @Override
    public boolean updateOnReconnect() {
        return true;
    }

    @Override
    public boolean shouldUpdate() {
        return BluetoothStatus.bluetoothStatus(context.getContentResolver()).getBluetooth3ConnectionStatus() == 3;
    }

    @Override
    public void register() {

    }

    @Override
    public void unregister() {

    }
}
