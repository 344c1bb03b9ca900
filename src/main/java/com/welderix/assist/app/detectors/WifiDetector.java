/*
 * Turns Wi-Fi on and off events into prompt notifications for the watch. When the radio reports
 * enabled it sends a "Getting Home?" stream item, and when it reports disabled it sends a "Leaving
 * Home?" one. Each item carries a single "Yes" action addressed to the "android" destination, with
 * a broadcast filter of OLIO_ACTION_IM_HOME or OLIO_ACTION_IM_LEAVING and an ACTION_TYPE extra of
 * YES. Messages go through a delegate that is created from the first receiving context and then
 * kept for later broadcasts.
 */
package com.welderix.assist.app.detectors;

import static android.net.wifi.WifiManager.EXTRA_WIFI_STATE;
import static android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION;
import static android.net.wifi.WifiManager.WIFI_STATE_DISABLED;
import static android.net.wifi.WifiManager.WIFI_STATE_ENABLED;
import static android.net.wifi.WifiManager.WIFI_STATE_UNKNOWN;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galteria.communication.actions.AndroidActionBuilder;
import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.notifications.NotificationFilters;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;

import java.util.Calendar;

public class WifiDetector extends BroadcastReceiver {

    /**
     * Filter for registering this receiver; it matches only WIFI_STATE_CHANGED_ACTION.
     */
    public final static IntentFilter WIFI_DETECTOR_FILTER = new IntentFilter(WIFI_STATE_CHANGED_ACTION);

    /**
     * Created lazily in onReceive, because the receiver has no context before its first broadcast
     * arrives.
     */
    private MessageBroadcastDelegate mDetectorDelegate = null;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (mDetectorDelegate == null) mDetectorDelegate = new BroadcastDelegate(context);

        final String action = intent.getAction();

        // Other actions are ignored, which matters if this receiver is registered with a wider
        // filter than WIFI_DETECTOR_FILTER.
        if (WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra reads as WIFI_STATE_UNKNOWN, and that state sends nothing, as do the
            // enabling and disabling states.
            final int wifiState = intent.getIntExtra(EXTRA_WIFI_STATE, WIFI_STATE_UNKNOWN);

            Message message = null;

            if (wifiState == WIFI_STATE_ENABLED) {
                // Both prompts use the class name as the notification id and as the action's app
                // id, with the LATER category and a display type that launches the detail view;
                // the creation time is taken when the broadcast arrives.
                message =
                        new MessageBuilder().setPayload(new StreamItemBuilder()
                                .setDateCreated(Calendar.getInstance().getTime())
                                .setNotificationId(this.getClass().getName())
                                .setOverviewTopText("Getting Home?")
                                .setDetailTitle("Turn on lights and Nest?")
                                .setDisplayType(StreamItem.DisplayType.LAUNCH_DETAIL)
                                .setDetailText("Do you want to turn on your Hue lights and power up Nest?")
                                .setNotificationCategory(NotificationFilters.Category.LATER)
                                .addActionToActionList(new MessageBuilder()
                                    .setAction(Message.Action.CREATE_OR_UPDATE)
                                    .setPayload(new AndroidActionBuilder()
                                        .setTitle("Yes")
                                        .setAppId(getClass().getName())
                                        .setBroadcastFilter("OLIO_ACTION_IM_HOME")
                                        .setDestination("android")
                                        .setStringExtra("ACTION_TYPE", "YES")
                                        .build()
                                    ).build()
                                )
                                .build()
                        )
                        .build();

                // Send the wifi message.
                mDetectorDelegate.sendMessage(message);

            } else if (wifiState == WIFI_STATE_DISABLED) {

                // Mirrors the enabled branch and differs only in its texts and in the
                // OLIO_ACTION_IM_LEAVING broadcast filter that its Yes action carries.
                message =
                        new MessageBuilder().setPayload(new StreamItemBuilder()
                                .setDateCreated(Calendar.getInstance().getTime())
                                .setNotificationId(this.getClass().getName())
                                .setOverviewTopText("Leaving Home?")
                                .setDetailTitle("Turn off lights and Nest?")
                                .setDetailText("Do you want to turn off your Hue lights and power down Nest?")
                                .setDisplayType(StreamItem.DisplayType.LAUNCH_DETAIL)
                                .setNotificationCategory(NotificationFilters.Category.LATER)
                                .addActionToActionList(new MessageBuilder()
                                                .setAction(Message.Action.CREATE_OR_UPDATE)
                                                .setPayload(new AndroidActionBuilder()
                                                        .setTitle("Yes")
                                                        .setAppId(getClass().getName())
                                                        .setBroadcastFilter("OLIO_ACTION_IM_LEAVING")
                                                        .setDestination("android")
                                                        .setStringExtra("ACTION_TYPE", "YES")
                                                        .build()
                                                ).build()
                                )
                                .build()
                        )
                        .build();

                // Send the wifi message.
                mDetectorDelegate.sendMessage(message);

            }
        }
    }
}
