/*
 * Keeps a "time" personal-assistant context value in step with the clock, and pushes a time
 * message whenever the device's time, date or zone changes. The receiver set up in register()
 * turns each change into an OlioTime message, parks it in mPendingMessage and calls update().
 * update() sends any parked message, then works out the current time context from the user's
 * activity times plus a built-in list. That context is written through the content resolver, and
 * the record is created the first time it is needed.
 */
package com.welderix.assist.app.detectors;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.data.object.context.PersonalAssistantContext;
import com.galteria.data.object.user.ActivityTime;
import com.galteria.data.object.user.ActivityTimes;
import com.galteria.olios.detector.ManagedDetector;
import com.galteria.phone_state.OlioTime;
import com.galteria.phone_state.OlioTimeBuilder;
import com.galteria.util.ALog;
import com.welderix.assist.app.core.ActivityTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeDetector implements ManagedDetector {

	private final Context context;
    /**
     * Loaded once in the constructor and reused on every update as the built-in set passed
     * alongside the user's own activity times.
     */
    private final List<ActivityTime> builtInActivityTimeList;

    private BroadcastReceiver mTimeChangeReceiver;

    /**
     * Written by the broadcast receiver and cleared in update() right after sending, so each time
     * change is sent at most once.
     */
    private Message mPendingMessage = null;

	public TimeDetector(Context context) {
		this.context = context;
        this.builtInActivityTimeList = ActivityTimeUtils.getBuiltInActivityTimeList();
    }

	@Override
	public void update() {
		ALog.d("OlioTime Queing up a time message");
        // Sending comes before the context recompute, so a parked message still goes out when no
        // time context matches.
        if (mPendingMessage != null) {
            new BroadcastDelegate(context).sendMessage(mPendingMessage);
            mPendingMessage = null;
        }

        updateCurrentTimeContext();
	}

    private void updateCurrentTimeContext() {
        // The user's activity times are read fresh on each update, so edits take effect on the
        // next scheduled or broadcast-triggered run; only the map's values are passed on.
        final ActivityTimes userActivityTimes = ActivityTimes.get(context.getContentResolver());
        final List<ActivityTime> userActivityTimeList = new ArrayList<>();
        userActivityTimeList.addAll(userActivityTimes.getActivityTimes().values());
        ActivityTime timeContext = ActivityTimeUtils.getCurrentTimeContext(
                Calendar.getInstance(), userActivityTimeList, builtInActivityTimeList);
        // A null result leaves the stored time context as it was rather than clearing it.
        if (timeContext != null) {
            setTimeContext(timeContext);
        }
    }

    private void setTimeContext(ActivityTime timeContext) {
        final ContentResolver resolver = context.getContentResolver();
        PersonalAssistantContext assistantContext = PersonalAssistantContext.personalAssistantContext(resolver, "time");
        // The first run finds no "time" record, so one is created with the matched name; later
        // runs overwrite its value, and both paths save.
        if (assistantContext == null) {
            assistantContext = new PersonalAssistantContext("time", timeContext.getName());
            assistantContext.save(resolver);
        } else {
            assistantContext.setContextValue(timeContext.getName());
            assistantContext.save(resolver);
        }
    }

	@Override
	public void onDisconnect() {
		//do nothing
	}


	@Override
	public Long updateFrequency() {
        ContentResolver resolver = context.getContentResolver();
        ActivityTimes.get(resolver);
		return 60*60*1000L; // 1 hour.
	}

	@Override
	public boolean updateOnReconnect() {
		return true;
	}

	@Override
	public boolean shouldUpdate() {
        ContentResolver resolver = context.getContentResolver();
		// True only when the Bluetooth 3 connection status read through the content resolver
		// equals 3.
		return BluetoothStatus.bluetoothStatus(resolver).getBluetooth3ConnectionStatus() == 3;
	}

	@Override
	public void register() {
		mTimeChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
                OlioTime time = null;
                final String action = intent.getAction();
                // Time and date changes carry the current instant and the device's zone id, while
                // a zone change also marks the time request as IGNORE_OLIO_TIME; other actions
                // would leave time null, though the filter below admits only these three.
                if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
                    ALog.d("OlioTime Time or Date changed");
                    time = new OlioTimeBuilder().setTime(new Date()).setTimeZone(Calendar.getInstance().getTimeZone().getID()).build();
                } else if(Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    ALog.d("OlioTime Timezone changed");
                    time = new OlioTimeBuilder().setTime(new Date()).setTimeZone(Calendar.getInstance().getTimeZone().getID()).setTimeRequested(OlioTime.IGNORE_OLIO_TIME).build();
                }

                mPendingMessage = new MessageBuilder().setAction(Message.Action.CREATE_OR_UPDATE)
                        .setPayload(time).build();

                // This calls the detector's update(), so the message goes out at once instead of
                // waiting for the next hourly run.
                update();
			}
        };
		final IntentFilter tzFilter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
		tzFilter.addAction(Intent.ACTION_TIME_CHANGED);
		tzFilter.addAction(Intent.ACTION_DATE_CHANGED);
		context.registerReceiver(mTimeChangeReceiver, tzFilter);
	}

	@Override
	public void unregister() {
		// The guard covers unregister() being called before register() ever ran.
		if (mTimeChangeReceiver != null) {
			context.unregisterReceiver(mTimeChangeReceiver);
		}
	}
}
