package com.galteria.server;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.galteria.communication.messages.Message;

/**
 * Hands messages to the app's Bluetooth send path: the broadcast that the notification aggregator
 * service receives and sends on to the watch.
 */
public class RequestManager {

    private static final String NOTIFICATION_RECEIVER_ACTION = "com.welderix.bluetooth_host.notification_receiver";
    private static final String NOTIFICATION_EXTRA = "notification";

    public static void enqueueRequest(Context context, Message message) {
        Intent intent = new Intent(NOTIFICATION_RECEIVER_ACTION);
        intent.putExtra(NOTIFICATION_EXTRA, (Parcelable) message);
        context.sendBroadcast(intent);
    }
}
