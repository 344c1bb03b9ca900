/*
 * Forwards status bar notifications to a watch and relays music playback to it, and carries out
 * commands sent back by broadcast. Posted notifications are filtered by package, category,
 * priority and content, then handed to a mapper that sends them through a message delegate;
 * removals become DELETE messages. Three receivers registered in onCreate fire a notification's
 * own action or dismiss it, replay every active notification, or turn media commands into key
 * events and volume changes. Track data in mTrackInfo is filled by RemoteController callbacks,
 * saved once complete, and sent only after a CONNECT media event, until a DISCONNECT or Bluetooth
 * disconnect turns sending off.
 */
package com.welderix.assist.app.detectors.status_bar_detectors;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;

import com.galteria.communication.actions.Action;
import com.galteria.communication.actions.AndroidAction;
import com.galteria.communication.actions.AndroidDismissAction;
import com.galteria.communication.actions.AndroidDismissActionBuilder;
import com.galteria.communication.actions.AndroidSBNAction;
import com.galteria.communication.actions.MediaAction;
import com.galteria.communication.actions.WebAction;
import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.DismissOptions;
import com.galteria.data.object.bluetooth_status.BluetoothNotificationObserver;
import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.data.object.media.MediaControl;
import com.galteria.util.ALog;
import com.welderix.assist.app.detectors.BroadcastDelegate;
import com.welderix.assist.app.detectors.MessageBroadcastDelegate;
import com.welderix.assist.app.detectors.status_bar_detectors.Notifications.NotificationToStreamItemMapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance receives both notification-listener callbacks and RemoteController client updates,
 * so the receivers, media callbacks and Bluetooth observer all read and change the same fields on
 * this object.
 */
public class NotificationHandlerService extends NotificationListenerService
        implements RemoteController.OnClientUpdateListener {
    /**
     * Each key is the prefix joined to a suffix, so APP_ACTION_TAG holds the text
     * "APP_ACTION_TAG"; the DISMISS_ and HOLDING_FILTER_ groups below are built the same way.
     */
    public static final String APP_ACTION_PREFIX = "APP_ACTION_";
    public static final String APP_ACTION_NOTIFICATION_ID = APP_ACTION_PREFIX + "NOTIFICATION_ID";
    public static final String APP_ACTION_TAG = APP_ACTION_PREFIX + "TAG";
    public static final String APP_ACTION_ACTION_INDEX = APP_ACTION_PREFIX + "ACTION_INDEX";
    public static final String APP_ACTION_ACTION_ID = APP_ACTION_PREFIX + "ACTION_ID";
    public static final String APP_ACTION_TYPE = APP_ACTION_PREFIX + "TYPE";

    public static final String DISMISS_ACTION_PREFIX = "DISMISS_ACTION_";
    public static final String DISMISS_ACTION_NOTIFICATION_ID = DISMISS_ACTION_PREFIX + "NOTIFICATION_ID";
    public static final String DISMISS_ACTION_TAG = DISMISS_ACTION_PREFIX + "TAG";
    public static final String DISMISS_ACTION_ACTION_TYPE = DISMISS_ACTION_PREFIX + "ACTION_TYPE";
    public static final String DISMISS_ACTION_PACKAGE_NAME = DISMISS_ACTION_PREFIX + "PACKAGE_NAME";
    /**
     * Unlike the groups around it, SMS_ACTION_NUMBER and SMS_ACTION_TAG are not joined to
     * SMS_ACTION_PREFIX; their values are just "NUMBER" and "TAG".
     */
    public static final String SMS_ACTION_LEFT_TEXT  = "SMS_ACTION_LEFT_TEXT";
    public static final String SMS_ACTION_RIGHT_TEXT = "SMS_ACTION_RIGHT_TEXT";
    public static final String SMS_ACTION_PREFIX     = "SMS_ACTION_";
    public static final String SMS_ACTION_NUMBER     = "NUMBER";
    public static final String SMS_ACTION_TAG        = "TAG";

    /**
     * Broadcast from onBind with no permission attached, so any registered receiver of this action
     * learns that the listener was bound.
     */
    public static final String NOTIFICATION_DETECTOR_CONNECTED = "com.galteria.notification_detectors.notification_detector.bound_to_service_listener";
    /**
     * Action that makes SyncReceiver replay every active notification through
     * onNotificationPosted.
     */
    public static final String SYNC_RECEIVER_SYNC = "com.galteria.notification_detectors.notification_detector.sync_sbn";
    // Held only by apps signed as this one, so only its own broadcasts reach the receivers registered with it.
    public static final String BROADCAST_PERMISSION = "com.welderix.assist.permission.BROADCAST";

    public final static String REMIND_NOTIFICATION_ID = "REMIND_NOTIFICATION_ID";
    public final static String REMIND_ACTION_TYPE = "REMIND_ACTION";
    public static final String MUSIC_NOTIFICATION_ID = "com.galteria.music";

    public final static String HOLDING_FILTER_PREFIX = "HOLDING_FILTER_";
    public final static String HOLDING_FILTER_ACTION_ID = HOLDING_FILTER_PREFIX + "ACTION_ID";
    public final static String HOLDING_FILTER_ACTION_SHOULD_SET_HOLDING = "SET_HOLDING";
    public final static String HOLDING_FILTER_TURN_OFF_HOLDING = "TURN_OFF_HOLDING";


    /**
     * Static, so it is shared by every instance in the process; onUnbind sets it back to false.
     */
    public static boolean isNotificationAccessEnabled = false;
    private static String TAG = NotificationHandlerService.class.getSimpleName();
    private MessageBroadcastDelegate mDelegate;
    private RemoteController mRemoteController;
    private Map<String, NotificationCompat.Action[]> mAndroidSBNActionMap;
    private AudioManager mAudioManager;
    /**
     * Built up piece by piece: titles and duration come from onClientMetadataUpdate, state and
     * position from the playback callbacks, and reset() clears it on a client change or a
     * next/previous command.
     */
    private MediaControl mTrackInfo = new MediaControl();
    /**
     * Gates sendMediaControl: a CONNECT media event sets it, and a DISCONNECT event or a Bluetooth
     * disconnect clears it. While false, updates are still saved but not sent.
     */
    private boolean shouldSendMediaControl = false;
    private boolean inHoldingNotificationsFlow = false;
    /**
     * checkCurrentCalendar skips the event with this id; -1 is also the value that means no event
     * was found.
     */
    private int lastEventId = -1;
    SyncReceiver mSyncReceiver;
    /**
     * When non-null, any WebAction arriving at NLServiceReceiver cancels the notification these
     * options name.
     */
    DismissOptions hangoutDismissOptions;
    private BluetoothNotificationObserver mNotificationObserver;
    /**
     * Registered in onCreate and unregistered in onDestroy; it decides what each accepted
     * notification becomes and sends it through mDelegate.
     */
    private NotificationToStreamItemMapper mNotificationMapper;
    private MediaCommandListener mMediaCommandListener;

    public NotificationHandlerService(){
    }

    @Override
    public void onCreate() {
        ALog.d("onCreate");
        super.onCreate();

        ALog.i("notification detector started: true");
        mNotificationMapper = new NotificationToStreamItemMapper(getApplicationContext(), getContentResolver());
        mNotificationMapper.register();

        nlServiceReceiver = new NLServiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NOTIFICATION_DETECTOR_INTENT_FILTER);
        // All three receivers require BROADCAST_PERMISSION from the sender, and the null handler
        // runs onReceive on the main thread, the same thread as the listener callbacks.
        registerReceiver(nlServiceReceiver, filter, BROADCAST_PERMISSION, null);
        mSyncReceiver = new SyncReceiver();
        IntentFilter syncFilter = new IntentFilter(SYNC_RECEIVER_SYNC);
        registerReceiver(mSyncReceiver, syncFilter, BROADCAST_PERMISSION, null);

        mMediaCommandListener = new MediaCommandListener();
        IntentFilter mediaCommandFilter = new IntentFilter(MEDIA_ACTION_INTENT_FILTER);
        registerReceiver(mMediaCommandListener, mediaCommandFilter, BROADCAST_PERMISSION, null);

        Context context = getApplicationContext();
        // The controller reports client changes, playback state and metadata back to this object,
        // but only once the AudioManager accepts its registration below.
        mRemoteController = new RemoteController(context, this);
        mAudioManager = ((AudioManager)context.getSystemService(AUDIO_SERVICE));
        if (mAudioManager == null) {
            ALog.e("Could not get Audio Manager");
        } else {
            if (mAudioManager.registerRemoteController(mRemoteController)) {
                ALog.d("Remote controller registered");
            } else {
                ALog.e("Remote controller could not be registered");
            }
        }
        mAndroidSBNActionMap = new HashMap<>();
        // onStartCommand recreates the delegate if it is ever null, and onNotificationPosted and
        // removeNotification return early without one.
        mDelegate = new BroadcastDelegate(getBaseContext());
    }

    @Override
    public void onDestroy() {
        ALog.d("onDestroy");
        super.onDestroy();
        // Each receiver registered in onCreate is unregistered here; unregistering one that was
        // never registered would throw IllegalArgumentException.
        unregisterReceiver(nlServiceReceiver);
        unregisterReceiver(mSyncReceiver);
        unregisterReceiver(mMediaCommandListener);
        // The observer only exists once the service has been bound
        if (mNotificationObserver != null) {
            mNotificationObserver.unregister();
        }
        mNotificationMapper.unregister();

        // Mirrors onCreate, which only registered the controller when an AudioManager was
        // available.
        if (mAudioManager != null) {
            mAudioManager.unregisterRemoteController(mRemoteController);
        }
    }

    /**
     * Declared after onCreate uses it; Java fields can be referenced anywhere in the class body.
     */
    private NLServiceReceiver nlServiceReceiver;

    /**
     * Reads a serialized Action from the "notification_action" extra and either fires one of the
     * notification's own buttons, dismisses a notification, or cancels the notification in
     * hangoutDismissOptions.
     */
    class NLServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
                // A wrong cast, an unknown action id, an index past the end of the array or a
                // cancelled PendingIntent all throw here; catching Exception logs them and keeps
                // the receiver alive.
                try {
                    Action genericAction = (Action)intent.getSerializableExtra("notification_action");
                    if (genericAction instanceof AndroidAction) {
                        AndroidAction action = (AndroidAction)genericAction;
                        // Only actions addressed to this detector's filter are handled; the SBN
                        // and dismiss checks below are independent, so an action matching both
                        // types runs both.
                        if (action.getBroadcastFilter().equals(NOTIFICATION_DETECTOR_INTENT_FILTER)) {
                            if (action instanceof AndroidSBNAction) {
                                AndroidSBNAction sbnAction = (AndroidSBNAction)action;
                                String id = sbnAction.getActionId();
                                Integer index = sbnAction.getActionIndex();
                                // The id selects the array of actions stored for one notification
                                // and the index picks a button; for example index 1 fires the
                                // second action. An id missing from the map gives null, and
                                // indexing it throws NullPointerException, which the catch logs.
                                NotificationCompat.Action pendingAction = AndroidSBNContent.getStaticActionMap().get(id)[index];
                                pendingAction.actionIntent.send();
                            }

                            if (action instanceof AndroidDismissAction) {
                                dismissNotification((AndroidDismissAction)action);
                            }
                        }
                    } else if (WebAction.class.isInstance(genericAction) && hangoutDismissOptions != null) {
                        NotificationHandlerService.this.cancelNotification(hangoutDismissOptions.packageName, hangoutDismissOptions.tag, hangoutDismissOptions.notificationId);
                    }
                } catch (Exception e) {
                    ALog.e("exception is", e);
                }

        }

        /**
         * A package whose only active notifications are a group summary and one child has both
         * cancelled, so the summary leaves with its last child; with a summary and two children
         * only the requested notification is cancelled.
         */
        private void dismissNotification(AndroidDismissAction androidDismissAction) {
            StatusBarNotification[] notifications = getActiveNotifications();
            ArrayList<StatusBarNotification> packageActiveNotifications = new ArrayList<>();
            boolean hasGroupNotification = false;
            for (StatusBarNotification statusBarNotification : notifications) {
                // Package names are compared without case here and in onNotificationRemoved.
                if (statusBarNotification.getPackageName().equalsIgnoreCase(androidDismissAction.getPackageName())) {
                    packageActiveNotifications.add(statusBarNotification);
                    if (NotificationCompat.isGroupSummary(statusBarNotification.getNotification())) {
                        hasGroupNotification = true;
                    }
                }
            }

            if (hasGroupNotification && packageActiveNotifications.size() == 2) {
                for (StatusBarNotification statusBarNotification : packageActiveNotifications) {
                    // Below Lollipop the key stays empty, which is harmless because
                    // cancelNotification then uses package, tag and id instead.
                    String key = "";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        key = statusBarNotification.getKey();
                    }

                    AndroidDismissAction dismissAction = AndroidDismissActionBuilder.anAndroidDismissAction()
                            .setNotificationId(statusBarNotification.getId())
                            .setTag(statusBarNotification.getTag())
                            .setPackageName(statusBarNotification.getPackageName())
                            .setNotificationKey(key)
                            .build();
                    cancelNotification(dismissAction);
                }

            } else {
                cancelNotification(androidDismissAction);
            }
        }

        /**
         * Lollipop and later cancel by notification key; older versions cancel by package, tag and
         * id. The service methods must be called through NotificationHandlerService.this because
         * this inner method of the same name hides the outer overloads.
         */
        private void cancelNotification(AndroidDismissAction androidDismissAction) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                String tag = androidDismissAction.getTag();
                String appPackage = androidDismissAction.getPackageName();
                int notificationId = androidDismissAction.getNotificationId();

                NotificationHandlerService.this.cancelNotification(appPackage, tag, notificationId);
            } else {
                String notificationKey = androidDismissAction.getNotificationKey();
                NotificationHandlerService.this.cancelNotification(notificationKey);
            }
        }
    }

    /**
     * Replays each active notification through onNotificationPosted, so replayed items pass the
     * same filters as new ones. A NullPointerException raised for one notification ends the loop,
     * and the rest are skipped.
     */
    public void sendAllSbn() {
        try {
            StatusBarNotification[] notifications = getActiveNotifications();
            if (notifications != null) {
                for (StatusBarNotification sbn : notifications) {
                    onNotificationPosted(sbn);
                }
            }
        } catch (NullPointerException e) {
            ALog.e("Exception in sendAllSbn: ", e);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        String category;
        // The category field only exists from Lollipop on; older versions use an empty string,
        // which matches neither ignored category.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            category = notification.category;
        } else {
            category = "";
        }
        String pkgName = sbn.getPackageName();
        ALog.d("Notification posted from %s: %s", pkgName, notification.toString());

        // Drops this app's own notifications, packages the configuration says to ignore, and the
        // "transport" and "progress" categories.
        if (pkgName.equals(getPackageName())
                || DetectorConfigurationHelper.shouldIgnore(this, pkgName)
                || "transport".equals(category) // State changes - Ignore
                || "progress".equals(category) //Ignore
                ) {
            ALog.d("Ignoring notification from %s", pkgName);
            return;
        }

        filterForCalendarEvent();

        // Low and minimum priority notifications are dropped; PRIORITY_LOW is -1, below
        // PRIORITY_DEFAULT at 0. A missing delegate also ends processing here.
        if (notification.priority < Notification.PRIORITY_DEFAULT || mDelegate == null) {
            return;
        }

        AndroidSBNContent androidSBNContent = AndroidSBNContentBuilder.fromStatusBarNotification(sbn);
        // A notification is forwarded only if at least one of big title, title or text is present.
        if (androidSBNContent.getTitleBig() == null
                && androidSBNContent.getTitle() == null
                && androidSBNContent.getText() == null) {
            return;
        }

        mNotificationMapper.processSBNContent(androidSBNContent, mDelegate);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        StatusBarNotification[] notifications;
        Notification notification = sbn.getNotification();

        // When a group summary is removed on Lollipop or later, a delete is sent for every
        // still-active notification of the same package instead of one for the summary itself;
        // otherwise only the removed notification is deleted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && NotificationCompat.isGroupSummary(notification)) {
            notifications = getActiveNotifications();
            for (StatusBarNotification activeSbn : notifications) {
                if (activeSbn.getPackageName().equalsIgnoreCase(sbn.getPackageName())) {
                    AndroidSBNContent androidSBNContent = AndroidSBNContentBuilder.fromStatusBarNotification(activeSbn);
                    removeNotification(androidSBNContent);
                }
            }
        } else {
            AndroidSBNContent androidSBNContent = AndroidSBNContentBuilder.fromStatusBarNotification(sbn);
            removeNotification(androidSBNContent);
        }
    }

    /**
     * Sends a phone-to-watch DELETE message carrying the notification content; without a delegate
     * nothing is sent and nothing is logged.
     */
    private void removeNotification(AndroidSBNContent androidSBNContent) {
        if (mDelegate != null) {
            Message deleteNotificationMessage = new MessageBuilder()
                    .setAction(Message.Action.DELETE)
                    .setDestination("watch")
                    .setPayload(androidSBNContent)
                    .setSource("phone")
                    .build();

            mDelegate.sendMessage(deleteNotificationMessage);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ALog.d("onStartCommand");
        if (mDelegate == null) {
            mDelegate = new BroadcastDelegate(getBaseContext());
        }
        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ALog.d("onUnbind");
        boolean result = super.onUnbind(intent);
        // Cleared on every unbind; the value from super.onUnbind is still returned unchanged.
        isNotificationAccessEnabled = false;

        return result;
    }

    /**
     * Resolves the event in three stages using -1 as the "not matched yet" keyCode. Transport
     * events become media key presses, volume events adjust the music stream, and CONNECT or
     * DISCONNECT change whether media updates are sent. It returns true for transport and volume
     * events and false for every other event, including CONNECT and DISCONNECT.
     */
    private boolean handleMediaAction(MediaAction mediaAction) {
        boolean success = true;
        int keyCode = -1;
        switch (mediaAction.getMediaEvent()) {
            case PLAY_PAUSE:
                keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                break;
            case PLAY:
                keyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
                break;
            case PAUSE:
                keyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
                break;
            case NEXT:
                keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
                // Skipping tracks resets the stored title, artist and time, so updateMediaControl
                // sends nothing until the new track's metadata arrives.
                if (mTrackInfo != null) {
                    mTrackInfo.reset();
                }
                break;
            case PREV:
                keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                if (mTrackInfo != null) {
                    mTrackInfo.reset();
                }
                break;
        }
        if (keyCode != -1) {
            // A key DOWN followed by an UP is sent so the player sees one complete button press.
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            mRemoteController.sendMediaKeyEvent(event);
            event = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
            mRemoteController.sendMediaKeyEvent(event);
        } else {
           int direction = 0;
           switch (mediaAction.getMediaEvent()) {
               case VOLUME_DOWN:
                    // Here keyCode only marks that a volume event matched; the adjustment itself
                    // uses direction, and FLAG_REMOVE_SOUND_AND_VIBRATE keeps the change silent.
                    keyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
                   direction = AudioManager.ADJUST_LOWER;
                   break;
               case VOLUME_UP:
                    keyCode = KeyEvent.KEYCODE_VOLUME_UP;
                   direction = AudioManager.ADJUST_RAISE;
                   break;
           }
            if (keyCode != -1) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } else {
               switch (mediaAction.getMediaEvent()) {
                   case DISCONNECT:
                       ALog.d("Media Event Disconnected.");
                       shouldSendMediaControl = false;
                       break;
                   case CONNECT:
                       ALog.d("Media Event Connected.");
                       if (mTrackInfo != null && mRemoteController != null) {
                           // On connect the position is seeded from the controller's estimate in
                           // milliseconds, then updateMediaControl saves and sends the track at
                           // once if it is complete.
                           mTrackInfo.setCurrentTime((int) mRemoteController.getEstimatedMediaPosition());
                       }
                       shouldSendMediaControl = true;
                       updateMediaControl();
                       break;
                   default:
                       break;
               }
               success = false;
            }
        }
        return success;
    }

    private void filterForCalendarEvent() {}

    /**
     * Queries calendar instances whose span contains the current moment, with begin and end both
     * set to now. It returns the id of the last non-all-day event whose id differs from
     * lastEventId; for rows (all-day 5), (12) and (lastEventId), the result is (true, 12). With no
     * such row it returns (false, -1).
     */
    private CalendarTuple checkCurrentCalendar() {
        long now = Calendar.getInstance().getTimeInMillis();
        Cursor eventCursor = CalendarContract.Instances.query(getContentResolver(), new String[]{CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.ALL_DAY}, now, now);
        int currentEventId = -1;
        while (eventCursor.moveToNext()) {
            boolean allDayEvent = eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Instances.ALL_DAY)) != 0;
            if (!allDayEvent) {
                int nextEvent = eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Instances.EVENT_ID));
                // Later rows overwrite earlier matches, so the last qualifying row wins.
                if (nextEvent != lastEventId) {
                    currentEventId = nextEvent;
                }
            }
            // The logged id can come from an earlier row when the current row is all-day or equals
            // lastEventId.
            ALog.d("Calendar event: %d, all day: %b", currentEventId, allDayEvent);
        }
        eventCursor.close();

        return currentEventId != -1 ? new CalendarTuple(true, currentEventId)
                : new CalendarTuple(false, currentEventId);
    }

    /**
     * Pairs the "an event is in progress" flag with its id, or with -1 when there is none.
     */
    private class CalendarTuple {
        public Boolean currentEvent;
        public int eventId;

        private CalendarTuple(Boolean currentEvent, int eventId) {
            this.currentEvent = currentEvent;
            this.eventId = eventId;
        }
    }

    private void clearTrackInfo() {
        mTrackInfo.reset();
    }

    /**
     * Only a complete, non-stopped track is saved or sent: titles must be non-empty, the time at
     * least 0 and the duration above 0. For example, metadata without a duration gives 0, and a
     * stop sets the time to -1 and the state to Stopped, so both return early.
     */
    private void updateMediaControl() {

        ALog.d("current track info: %s", mTrackInfo);

        // Check if data is valid
        if (mTrackInfo.getTopText().isEmpty() ||
            mTrackInfo.getBottomText().isEmpty() ||
            mTrackInfo.getCurrentTime() < 0 ||
            mTrackInfo.getDuration() <= 0 ||
            mTrackInfo.getMediaState() == MediaControl.MediaState.Stopped) {
            return;
        }


        ContentResolver resolver = getApplicationContext().getContentResolver();
        // The fields are copied into the MediaControl obtained from the resolver and saved there,
        // while sendMediaControl sends mTrackInfo itself.
        MediaControl mediaControl = MediaControl.mediaControl(resolver);

        mediaControl.setTopText(mTrackInfo.getTopText());
        mediaControl.setBottomText(mTrackInfo.getBottomText());
        mediaControl.setDuration(mTrackInfo.getDuration());
        mediaControl.setCurrentTime(mTrackInfo.getCurrentTime());
        mediaControl.setMediaState(mTrackInfo.getMediaState());

        ALog.d("Updating mediaControl: %s", mediaControl);
        mediaControl.save(resolver);

        if (shouldSendMediaControl) {
            sendMediaControl();
        } else {
            ALog.w("Media Control not sent");
        }
    }

    /**
     * Sends the live mTrackInfo object from phone to watch; unlike removeNotification, no message
     * action is set.
     */
    private void sendMediaControl() {
        Message controlMessage = new MessageBuilder()
                .setSource("phone")
                .setDestination("watch")
                .setPayload(mTrackInfo)
                .build();
        ALog.d("sendMediaControl(): Media Control Message : %s", controlMessage);
        mDelegate.sendMessage(controlMessage);
    }

    //
    // RemoteController.OnClientUpdateListener
    //

    public void onClientChange(boolean clearing) {
        // Any client change, whether or not the client is clearing, resets the stored track so
        // data from the previous player is not sent.
        ALog.d("onClientChange %b", clearing);
        clearTrackInfo();
    }

    public void onClientPlaybackStateUpdate(int state) {
        ALog.d("onClientPlaybackStateUpdate %d", state);
        // Update keeping the current time (from 0 after a stop)
        onClientPlaybackStateUpdate(state, 0, Math.max(mTrackInfo.getCurrentTime(), 0), 1.0f);
    }

    /**
     * Only paused, playing and stopped change the state; other states such as buffering are logged
     * and return without an update. Positions are milliseconds cast to int, which holds about 24.8
     * days.
     */
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        switch (state) {
            case RemoteControlClient.PLAYSTATE_PAUSED:
                mTrackInfo.setMediaState(MediaControl.MediaState.Paused);
                mTrackInfo.setCurrentTime((int)currentPosMs);
                break;
            case RemoteControlClient.PLAYSTATE_PLAYING:
                mTrackInfo.setMediaState(MediaControl.MediaState.Playing);
                mTrackInfo.setCurrentTime((int)currentPosMs);
                break;
            case RemoteControlClient.PLAYSTATE_STOPPED:
                mTrackInfo.setMediaState(MediaControl.MediaState.Stopped);
                mTrackInfo.setCurrentTime(-1);
                break;
            default:
                ALog.v("media state %d", state);
                return;
        }

        ALog.d("onClientPlaybackStateUpdate: %s - %s, %s/%s", mTrackInfo.getTopText(), mTrackInfo.getBottomText(), mTrackInfo.getCurrentTime(), mTrackInfo.getDuration());

        updateMediaControl();
    }

    /**
     * Transport control flags are only logged and do not affect the stored track.
     */
    public void onClientTransportControlUpdate(int transportControlFlags) {
        ALog.d("onClientTransportControlUpdate %d", transportControlFlags);
    }

    /**
     * Artist falls back to album artist and then to "Artist", and title falls back to "Title", so
     * the text checks in updateMediaControl pass. A missing duration becomes 0, which blocks the
     * update until a duration arrives.
     */
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {

        String artist = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST, null);
        if (artist == null) {
            artist = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Artist");
        }
        String title = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, "Title");
        long durationMs = metadataEditor.getLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 0);
        mTrackInfo.setTopText(title);
        mTrackInfo.setBottomText(artist);
        mTrackInfo.setDuration((int)durationMs);

        ALog.d("onClientMetadataUpdate: %s - %s, %s/%s", artist, title, mTrackInfo.getCurrentTime(), durationMs);

        updateMediaControl();
    }

    /**
     * Session events are only logged.
     */
    public void onClientSessionEvent(String event, Bundle extras) {
        ALog.d("onClientSessionEvent");
    }

    /**
     * Called from onBind each time the service is bound; each call assigns a new observer to
     * mNotificationObserver, and its callbacks run on the main looper.
     */
    private void registerBluetoothReceiver() {
        ALog.d("Media Bluetooth Receiver Registered.");
        ContentResolver resolver = getContentResolver();
        mNotificationObserver = new BluetoothNotificationObserver(resolver, new Handler(getMainLooper()), BluetoothNotificationObserver.Platform.PHONE) {

            @Override
            public void statusUpdate(BluetoothStatus bluetoothStatus) {}

            @Override
            public void connectionStatusUpdate(ConnectionStatusChange connectionStatusChange) {
                if (connectionStatusChange == ConnectionStatusChange.CONNECTED) {
                    ALog.d("Bluetooth device connected.");
                } else {
                    // A disconnect stops media sending and removes the sticky battery and DND
                    // broadcasts, so receivers registered later do not get their last values.
                    ALog.d("Bluetooth device disconnected.");
                    shouldSendMediaControl = false;
                    Context context = getApplicationContext();
                    if(context != null) {
                        Intent batteryAvailableIntent = new Intent("com.welderix.assist.intent.action.UPDATE_BATTERY");
                        context.removeStickyBroadcast(batteryAvailableIntent);

                        Intent dndAvailableIntent = new Intent("com.welderix.assist.intent.action.UPDATE_DND");
                        context.removeStickyBroadcast(dndAvailableIntent);
                    }

                }
            }
        };
        mNotificationObserver.register();
    }


    /**
     * Announces the binding, starts the Bluetooth observer, then returns the binder from super,
     * which the system uses to deliver the notification callbacks.
     */
    @Override
    public IBinder onBind(Intent intent) {
        ALog.d("onBind");
        Intent bound = new Intent(NOTIFICATION_DETECTOR_CONNECTED);
        sendBroadcast(bound);

        registerBluetoothReceiver();

        return super.onBind(intent);
    }

    /**
     * Looks up the number through the contacts PhoneLookup filter URI, with the number
     * URI-encoded. It returns the display name of the first match, or null when the query gives no
     * cursor or no rows, and closes the cursor before returning.
     */
    public static String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return contactName;
    }

    /**
     * Keeps the first word plus the first letter after the first space and a dot, so "Mary Ann
     * Smith" becomes "Mary A.". A name with no space, a leading space or only a trailing space is
     * returned unchanged, and a null name throws.
     */
    public static String truncateLastName(String contactName) {
        int firstSpace = contactName.indexOf(' ');
        if (firstSpace <= 0 || firstSpace >= contactName.length() - 1) {
            return contactName;
        }

        return contactName.substring(0, firstSpace + 2) + ".";
    }

    /**
     * Each SYNC_RECEIVER_SYNC broadcast replays all active notifications to the watch.
     */
    private class SyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            sendAllSbn();
        }
    }

    /**
     * Serves both as the action NLServiceReceiver listens for and as the filter value an
     * AndroidAction must carry to be handled; it is not final, so assigning it after onCreate
     * would split the two.
     */
    public static String NOTIFICATION_DETECTOR_INTENT_FILTER = "com.welderix.NotificationDetector";
    public static String REMOVE_NOTIFICATION = "removeNotification";

    // Media Controller action Intent Component
    public static String MEDIA_ACTION_INTENT_FILTER = "com.welderix.MediaAction";
    public static String PKG = "pkg";
    public static String NOT_TAG = "tag";
    public static String NOT_ID = "notificationId";
    public static String BLUETOOTH_DEVICE = "BLUETOOTH_DEVICE";

    /**
     * Reads the same "notification_action" extra as NLServiceReceiver but acts only on MediaAction
     * values; the boolean from handleMediaAction is not used.
     */
    private class MediaCommandListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Action action = (Action) intent.getSerializableExtra("notification_action");
            if(action instanceof MediaAction) {
                MediaAction mediaAction = (MediaAction)action;
                ALog.d("Received MediaAction: " + mediaAction);
                NotificationHandlerService.this.handleMediaAction(mediaAction);
            }
        }
    }
}
