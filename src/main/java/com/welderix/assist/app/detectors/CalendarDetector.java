package com.welderix.assist.app.detectors;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CalendarContract;

import com.galteria.communication.actions.AndroidAction;
import com.galteria.communication.actions.AndroidActionBuilder;
import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.messages.filters.Filter;
import com.galteria.communication.messages.filters.FilterBuilder;
import com.galteria.communication.notifications.NotificationFilters;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;
import com.galteria.util.ALog;
import com.welderix.assist.app.detectors.status_bar_detectors.NotificationHandlerService;

import java.util.Calendar;

/**
 * Watches the calendar for events happening right now.
 *
 * While the user is in a calendar event, a filter is sent to the watch which hides
 * social notifications, together with a stream item telling the user that notifications
 * are being silenced.  That stream item carries a "Cancel" action which is broadcast
 * back to CALENDAR_EVENT_LISTENER and toggles the filter.
 */

public class CalendarDetector extends Service {

    public static final String CALENDAR_ACTION_FILTER = "com.welderix.CalendarDetector:ACTION_LISTENER";

    public static final String CALENDAR_FILTER_ID = "com.galteria.CalendarDetector.filter";

    // This is the notification ID used in the stream item sent when we detect that we are
    // in a meeting.
    public static final String CALENDAR_HOLDING_NOTIFICATIONS_ID = "com.welderix.CalendarDetector:HOLDING_NOTIFICATIONS_ID";

    // Sender extra attached to the cancel action of the meeting stream item.
    //
    // The presence of this extra does not by itself mean anything; its value has to be
    // checked.  A value of "true" marks the filter as previously enabled.
    public static final String CALENDAR_EXTRA_SHOULD_DELETE_FILTER = "com.welderix.CalendarDetector:SHOULD_DELETE_FILTER";

    // These are the actions that we bind to the above events when creating a new notification.
    public static final String CALENDAR_EVENT_LISTENER = "com.welderix.CalendarDetector:EVENT_LISTENER";

    // This is the listener class from the notifications.  We don't need a delegate.
    private CalendarEventReceiver mCalendarReceiver = null;
    // A handle to the delegate class so that we can send notifications to the host.
    private MessageBroadcastDelegate mDetectorDelegate = null;
    // A handle to the observer we register with ContentProvider to get calendar events.
    private ContentObserver mCalendarContentObserver = null;

    /**
     * Whether or not we previously sent a filter on this calendar event.
     */
    private boolean mPreviouslyEnabled = false;

    @Override
    public void onCreate() {
        super.onCreate();

        mCalendarReceiver = new CalendarEventReceiver();
        IntentFilter filter = new IntentFilter(CALENDAR_EVENT_LISTENER);
        registerReceiver(mCalendarReceiver, filter, NotificationHandlerService.BROADCAST_PERMISSION, null);

        mDetectorDelegate = new BroadcastDelegate(this);

        mCalendarContentObserver = new CalendarContentObserver(null);
        getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI, false, mCalendarContentObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't support binding.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mCalendarReceiver != null) {
            unregisterReceiver(mCalendarReceiver);
        }

        if(mCalendarContentObserver != null) {
            getContentResolver().unregisterContentObserver(mCalendarContentObserver);
        }
    }

    /**
     * The point of this function is to check the current calendar for any meetings.  This will
     * determine the broadcast we send to Olio OS.
     */
    private void checkCurrentCalendar() {
        long now = Calendar.getInstance().getTimeInMillis();

        // Query the event instances that span the current moment.
        Cursor instancesCursor = CalendarContract.Instances.query(getContentResolver(),
                new String[]{CalendarContract.Instances.EVENT_ID},
                now,
                now);

        // If any items are in the cursor, then we are in a meeting.
        if(instancesCursor.getCount() != 0) {
            sendFilterUpdate(true);
        }
        else {
            sendFilterUpdate(false);
        }
        instancesCursor.close();

    }

    private void sendFilterUpdate(boolean enableFilter) {

        Message message = null;

        if(enableFilter) {
            Filter filter = new FilterBuilder()
                    .setIdentifier(CALENDAR_FILTER_ID)
                    .addSelectClause(Filter.SelectField.CATEGORY, Filter.FilterOperation.EQUALS,
                            NotificationFilters.Category.SOCIAL.toString())
                    .addUpdateClause(Filter.UpdateField.DISPLAY_TYPE,
                            StreamItem.DisplayType.NONE.toString())
                    .build();

            message = new MessageBuilder()
                    .setAction(Message.Action.CREATE_OR_UPDATE)
                    .setDestination("watch")
                    .setSource("phone")
                    .setPayload(filter)
                    .build();

            Message holdingNotification =
                    new MessageBuilder()
                    .setAction(Message.Action.CREATE_OR_UPDATE)
                    .setPayload(
                            new StreamItemBuilder()
                                    .setVibrationType(StreamItem.VibrationType.NONE)
                                    .setOverviewTopText("Silencing Notifications")
                                    .setOverviewBottomText("Looks like you're in a meeting, swipe to make alerts active again.")
                                    .setDetailTitle("Silencing Notifications")
                                    .setDetailText("Looks like you're in a meeting, swipe to make alerts active again.")
                                    .setNotificationId(CALENDAR_HOLDING_NOTIFICATIONS_ID)
                                    .setNotificationCategory(NotificationFilters.Category.LATER)
                                    .addActionToActionList(new MessageBuilder()
                                            .setAction(Message.Action.CREATE_OR_UPDATE)
                                            .setSource("phone")
                                            .setDestination("watch")
                                            .setPayload(new AndroidActionBuilder()
                                                            .setTitle("Cancel")
                                                            .setBroadcastFilter(CALENDAR_EVENT_LISTENER)
                                                            .setDestination("android")
                                                            .setAppId(this.getPackageName())
                                                            .setStringExtra(CALENDAR_EXTRA_SHOULD_DELETE_FILTER, "true")
                                                            .build()
                                            ).build()).setDismissAction(new MessageBuilder()
                                    .setAction(Message.Action.CREATE_OR_UPDATE)
                                    .setSource("phone")
                                    .setDestination("watch")
                                    .setPayload(new AndroidActionBuilder()
                                            .setTitle("Cancel")
                                            .setBroadcastFilter(CALENDAR_EVENT_LISTENER)
                                            .setDestination("android")
                                            .setAppId(this.getPackageName())
                                            .setStringExtra(CALENDAR_EXTRA_SHOULD_DELETE_FILTER, "true")
                                            .build()
                                    ).build())
                            .build()
                    ).build();

            mDetectorDelegate.sendMessage(holdingNotification);

        }
        else {
            message = new MessageBuilder()
                    .setPayload(new FilterBuilder()
                    .setIdentifier(CALENDAR_FILTER_ID)
                    .build())
                    .setAction(Message.Action.DELETE)
                    .build();

            Message deleteHoldingNotification = new MessageBuilder()
                    .setAction(Message.Action.DELETE)
                    .setSource("phone")
                    .setDestination("watch")
                    .setPayload(new StreamItemBuilder()
                    .setNotificationId(CALENDAR_HOLDING_NOTIFICATIONS_ID)
                    .build())
                    .build();

            mDetectorDelegate.sendMessage(deleteHoldingNotification);
        }

        if(mDetectorDelegate != null && message != null) {
            mDetectorDelegate.sendMessage(message);
        }
        else {
            ALog.e("Could not send notification, because delegate is null");
        }
    }

    /**
     * Receives the actions attached to the meeting stream item and toggles the filter.
     */
    private class CalendarEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            AndroidAction action = (AndroidAction)intent.getSerializableExtra("notification_action");


            if(action != null) {

                String shouldDelete = action.getSenderExtra(CALENDAR_EXTRA_SHOULD_DELETE_FILTER);
                if(shouldDelete != null && shouldDelete.equals("true")) {
                    mPreviouslyEnabled = true;
                }
            }

            // If we previously enabled a filter then disable it, otherwise enable it.
            mPreviouslyEnabled = !mPreviouslyEnabled;

            sendFilterUpdate(mPreviouslyEnabled);

        }
    }

    /**
     * This is the actual observer we register with ContentProvider to get notifications
     * on calendar events changing.  The point of this is to update filters.
     */
    private class CalendarContentObserver extends ContentObserver {

        public CalendarContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Which uri changed does not matter; the current state is read from the
            // calendar's Instances table.
            ALog.d("Received change event for URI: %s", uri);
            checkCurrentCalendar();
        }
    };

}
