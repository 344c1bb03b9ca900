package com.welderix.assist.app.detectors;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.galteria.communication.messages.Message;

/**
 * Detector delegate which sends messages across a broadcast context
 *
 */

public class BroadcastDelegate implements MessageBroadcastDelegate {

    private static String TAG = "BroadcastDelegate";

    private Context mContext;

    public BroadcastDelegate(Context context) {
        this.mContext = context;
    }

    /**
     * Send a message to Olio Host
     */
    @Override
    public void sendMessage(Message message) {

        // Send the message to the bluetooth host notification receiver
        Intent intent = new Intent("com.welderix.bluetooth_host.notification_receiver");
        intent.putExtra("notification", (Parcelable) message);

        mContext.sendBroadcast(intent);
    }

}
