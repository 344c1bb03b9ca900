/*
 * Sends the user's upcoming calendar events to the watch as calendar complication data. update
 * queries event instances from now to twelve hours ahead and keeps those whose calendar display
 * name is in the user's CalendarSettings list and that are not all-day. It then sorts them by
 * start time and broadcasts them in one CREATE_OR_UPDATE message from phone to watch. Besides the
 * two-hour schedule and reconnects, a content observer on the events table calls update whenever
 * the calendar provider reports a change. The observer exists only after register has run.
 */
package com.welderix.assist.app.detectors;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;

import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.data.object.user.CalendarSettings;
import com.galteria.olios.detector.ManagedDetector;
import com.galteria.phone_state.CalendarComplicationData;
import com.galteria.phone_state.CalendarEvent;
import com.galteria.util.ALog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OlioCalendarComplicationUpdater implements ManagedDetector {

    /**
     * Length of the look-ahead window: instances the provider returns for now through now plus 12
     * hours are considered.
     */
    private static final long EVENT_PERIOD_MILLIS = TimeUnit.HOURS.toMillis(12L);
    private static final long UPDATE_FREQUENCY_MILLIS = TimeUnit.HOURS.toMillis(2L);
    /**
     * Set only by register and null until then, which is what unregister checks.
     */
    CalendarContentObserver mCalendarObserver;

    private final Context context;

    public OlioCalendarComplicationUpdater(Context context) {
        this.context = context;
    }

    @Override
    public void update() {
        // A new delegate is built on each update rather than kept in a field.
        BroadcastDelegate delegate = new BroadcastDelegate(context);
        List<CalendarEvent> eventList = getEventListForUser();
        CalendarComplicationData calendarComplicationData = new CalendarComplicationData();
        calendarComplicationData.setCalendarEvents(eventList);

        delegate.sendMessage(new MessageBuilder()
                .setAction(Message.Action.CREATE_OR_UPDATE)
                .setPayload(calendarComplicationData)
                .setDestination("watch")
                .setSource("phone")
                .build());
    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public Long updateFrequency() {
        return UPDATE_FREQUENCY_MILLIS;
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
        // With a null handler, ContentObserver callbacks arrive on a binder thread, so update then
        // runs off the main thread.
        mCalendarObserver = new CalendarContentObserver(null);
        // With notifyForDescendants false, only notifications for the events URI itself or its
        // ancestors reach the observer.
        context.getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI, false, mCalendarObserver);
    }

    @Override
    public void unregister() {
        // Guards against unregister being called before register has created an observer.
        if (mCalendarObserver != null) {
            context.getContentResolver().unregisterContentObserver(mCalendarObserver);
        }
    }

    /**
     * Returns the filtered, sorted events in the window, or an empty list when the instances
     * cursor is null or no row passes the filters. Each instance row costs two further provider
     * queries, one for its calendar name and one for its all-day flag.
     */
    public List<CalendarEvent> getEventListForUser() {
        List<CalendarEvent> calendarEventList =new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        String[] EVENT_PROJECTION = new String[] {
                CalendarContract.Instances.EVENT_ID,
                CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END,
                CalendarContract.Instances.TITLE,
                CalendarContract.Instances.DESCRIPTION};

        Calendar instance = Calendar.getInstance();
        long startTimeMillis = instance.getTimeInMillis();
        long endTimeMillis = startTimeMillis + EVENT_PERIOD_MILLIS;

        // Events are matched by calendar display name, because getEventCalendar returns
        // CALENDAR_DISPLAY_NAME and contains compares that value with these identifiers.
        CalendarSettings calendarSettings = CalendarSettings.get(context.getContentResolver());
        List<String> calendarIdentifiers = calendarSettings.getCalendarIdentifiers();

        Cursor calendarEventCursor = CalendarContract.Instances.query(cr, EVENT_PROJECTION,
                startTimeMillis, endTimeMillis);

        if (calendarEventCursor != null) {
            int eventIdIndex = calendarEventCursor.getColumnIndex(CalendarContract.Instances.EVENT_ID);
            int startTimeIndex = calendarEventCursor.getColumnIndex(CalendarContract.Instances.BEGIN);
            int endTimeIndex = calendarEventCursor.getColumnIndex(CalendarContract.Instances.END);
            int titleIndex = calendarEventCursor.getColumnIndex(CalendarContract.Instances.TITLE);
            int descriptionIndex = calendarEventCursor.getColumnIndex(CalendarContract.Instances.DESCRIPTION);

            while (calendarEventCursor.moveToNext()) {
                long eventId = calendarEventCursor.getLong(eventIdIndex);
                long startTime = calendarEventCursor.getLong(startTimeIndex);
                long endTime = calendarEventCursor.getLong(endTimeIndex);
                String eventCalendar = getEventCalendar(eventId);

                if (calendarIdentifiers.contains(eventCalendar)) {
                    // All-day events are dropped; an event row that cannot be read counts as not
                    // all-day, because isAllDay starts at false.
                    if (!isAllDay(eventId)) {
                        String title = calendarEventCursor.getString(titleIndex);
                        String description = calendarEventCursor.getString(descriptionIndex);
                        CalendarEvent event = new CalendarEvent(
                                new Date(startTime), new Date(endTime), title, description);
                        calendarEventList.add(event);
                    }
                }
            }
            calendarEventCursor.close();
        }
        // Sorts ascending by start time, since this code does not rely on the order the provider
        // returns. For example, instances at 14:00 and 09:30 are sent as 09:30, then 14:00.
        Collections.sort(calendarEventList, new Comparator<CalendarEvent>() {
            @Override
            public int compare(CalendarEvent lhs, CalendarEvent rhs) {
                return lhs.startTime.compareTo(rhs.startTime);
            }
        });
        return calendarEventList;
    }

    private String getEventCalendar(long eventId) {
        String eventCalendar = "";
        // Queries the single event by id; the events URI exposes calendar columns such as the
        // display name, so no separate calendars query is needed.
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        String[] PROJECTION = {CalendarContract.Calendars.CALENDAR_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // When no row matches, the value from the declaration is returned unchanged.
                eventCalendar = cursor.getString(0);
            }
            cursor.close();
        }
        return eventCalendar;
    }

    private boolean isAllDay(long eventId) {
        boolean isAllDay = false;
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        String[] PROJECTION = {CalendarContract.Events.ALL_DAY};
        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // ALL_DAY is stored as an integer, and any non-zero value counts as all-day.
                isAllDay = cursor.getInt(0) != 0;
            }
            cursor.close();
        }
        return isAllDay;
    }

    private class CalendarContentObserver extends ContentObserver {


        public CalendarContentObserver(Handler handler) {
            super(handler);
        }

        /**
         * Returning true means changes this app itself makes to the events table also trigger an
         * update.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Forwards with a null URI so both callback forms end in the same path.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            ALog.d("Received change event for URI: %s", uri);
            // Calls the outer update, which rereads the whole twelve-hour window and resends it,
            // so several quick changes cause several full sends.
            update();
        }
    }
}
