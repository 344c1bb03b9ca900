/*
 * Tests the notification listener (NotificationHandlerService) by handing it
 * StatusBarNotifications as the system would, then reading what the watch received over the
 * aggregator service's link. Setup runs in a fixed order: it starts the web API session, resets
 * singletons, attaches the watch, stores its address as the unit id, links the aggregator, and
 * then builds and binds the listener. Teardown undoes these steps in reverse. It also nulls the
 * static notificationFieldMap, so an ignore entry added by one test cannot reach the next. The
 * helpers share the listener and a per-test post counter: post() numbers each notification, sent()
 * keeps only messages about com.example. packages, active() lists the keys the listener still
 * holds, and broadcasts() lists the app's broadcast actions.
 */
package com.welderix.assist.app.detectors.status_bar_detectors;

import static com.welderix.assist.app.api.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

import com.galteria.communication.actions.AndroidSBNAction;
import com.galteria.communication.actions.MediaAction;
import com.galteria.communication.messages.Message;
import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.NotificationFilters;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.data.object.bluetooth_status.BluetoothNotificationObserver;
import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.data.object.media.MediaControl;
import com.welderix.assist.app.NotificationAggregatorService;
import com.welderix.assist.app.api.AppDriver;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.api.WebApiSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Watch;

/**
 * Phone notifications to the watch and the watch's actions back: the notification listener
 * as the system binds it, handed each notification the system posts or removes, the aggregator
 * service's link, and the watch stand-in at its far end.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static final String CHAT = "com.example.chat";
    private static final String MAIL = "com.example.mail";

    private Application app;
    private Watch watch;
    private ServiceController<NotificationAggregatorService> aggregator;
    private ServiceController<NotificationHandlerService> listener;
    /**
     * Id counter for post(). Each post pre-increments it, so the first post in a test gets id 1
     * and the seventh gets id 7, as the expected notification id in the first test shows.
     */
    private int posted;

    @Before
    public void linkTheWatchAndBindTheListener() throws Exception {
        WebApiSession.start();
        AppDriver.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        watch = Watch.attach();
        UserManager.getInstance().updateUnitId(Watch.ADDRESS);
        aggregator = AppDriver.link(watch);
        // The tests call the listener's callbacks directly on this bound instance. Its shadow's
        // active list is what active() and post() work on.
        listener = Robolectric.buildService(NotificationHandlerService.class).create().bind();
    }

    @After
    public void tearDown() {
        listener.unbind().destroy();
        aggregator.destroy();
        watch.detach();
        // Clears the configuration that shouldIgnore filled and that the first test extended, so
        // each test starts with it unloaded.
        DetectorConfigurationHelper.notificationFieldMap = null;
    }

    @Test
    public void onlyNotificationsWorthShowingReachTheWatchAndACallGoesAsIs() throws Exception {
        // the asset's ignore list, as a configuration that names a package
        DetectorConfigurationHelper.shouldIgnore(app, CHAT);
        // This works only because the shouldIgnore call above has just filled the static map;
        // without that call this line would dereference null.
        DetectorConfigurationHelper.notificationFieldMap.getJSONArray("ignore").put("com.example.ignored");

        // Of these eight posts, only the last two should reach the watch. The others are dropped
        // for being the app's own package, an ignored package, low priority, a transport or
        // progress category, or having no title and text.
        post(app.getPackageName(), notification("Assist", "Connected"));
        post("com.example.ignored", notification("Ann", "Ignored"));
        post(CHAT, notification("Bob", "Sale").setPriority(Notification.PRIORITY_LOW));
        post(CHAT, notification("Bob", "Track 2").setCategory(Notification.CATEGORY_TRANSPORT));
        post(CHAT, notification("Bob", "42%").setCategory(Notification.CATEGORY_PROGRESS));
        post(CHAT, notification(null, null));
        post(CHAT, notification("Ann", "Lunch?").setCategory(Notification.CATEGORY_MESSAGE));
        post("com.example.phone", notification("Ann", "Incoming call").setCategory(Notification.CATEGORY_CALL));

        // The call is posted last, so its raw content arriving means everything before it has been
        // handled. Only then is the exact count of two checked.
        waitFor(() -> !watch.received(AndroidSBNContent.class).isEmpty());
        List<Message> sent = sent();
        assertEquals(2, sent.size());
        StreamItem item = (StreamItem) sent.get(0).getPayload();
        assertEquals(Message.Action.CREATE_OR_UPDATE, sent.get(0).getAction());
        // The id is the package, the null tag and the post id 7 (the seventh post), joined by
        // dashes.
        assertEquals(CHAT + "-null-7|Ann|Lunch?", item.getNotificationId() + "|" + item.getOverviewTopText()
                + "|" + item.getDetailText());
        assertEquals(NotificationFilters.Category.MESSAGING, item.getNotificationCategory());
        // A call is not wrapped in a StreamItem. It goes as raw AndroidSBNContent, with the
        // category mapped to "incomingCall".
        AndroidSBNContent call = (AndroidSBNContent) sent.get(1).getPayload();
        assertEquals("com.example.phone|Ann|Incoming call|incomingCall", call.getPackageName() + "|"
                + call.getTitle() + "|" + call.getText() + "|" + call.getCategory());
    }

    @Test
    public void theWatchFiresAnActionThenDismissesAndRemovedNotificationsLeaveIt() throws Exception {
        // This intent's action, "test.reply", is what broadcasts() looks for once the watch fires
        // the action.
        PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent("test.reply"), PendingIntent.FLAG_IMMUTABLE);
        StatusBarNotification message = post(CHAT, notification("Ann", "Lunch?")
                .addAction(new Notification.Action.Builder(null, "Reply", reply).build()));
        StatusBarNotification other = post(CHAT, notification("Bob", "Call me"));
        // Both notifications lack a low priority or filtered category, so each produces one
        // message; index 0 is the first post.
        waitFor(() -> sent().size() == 2);
        StreamItem item = (StreamItem) sent().get(0).getPayload();

        // only actions for the listener's own filter are run
        AndroidSBNAction tap = (AndroidSBNAction) item.getActions().get(0).getPayload();
        String filter = tap.getBroadcastFilter();
        // The first send uses a foreign filter and must run nothing. The filter is then restored
        // and sent again, so exactly one "test.reply" broadcast proves the foreign one was
        // skipped.
        tap.setBroadcastFilter("com.example.other");
        watch.send(tap);
        tap.setBroadcastFilter(filter);
        watch.send(tap);
        waitFor(() -> broadcasts().contains("test.reply"));
        assertEquals(1, Collections.frequency(broadcasts(), "test.reply"));
        // The dismiss action cancels the notification on the phone, leaving only the other one in
        // the listener's active list.
        watch.send(item.getDismissAction().getPayload());
        waitFor(() -> active().equals(Arrays.asList(other.getKey())));

        // the system tells the listener what went: the watch drops it too
        listener.get().onNotificationRemoved(message);
        // Removal from the phone side adds a third message: a DELETE whose content carries the
        // removed key.
        waitFor(() -> sent().size() == 3);
        assertEquals(Message.Action.DELETE, sent().get(2).getAction());
        assertEquals(message.getKey(), ((AndroidSBNContent) sent().get(2).getPayload()).getKey());
    }

    @Test
    public void aGroupSummaryGoesWithItsLastChild() throws Exception {
        StatusBarNotification summary = post(MAIL, notification("Inbox", "2 new").setGroup("inbox").setGroupSummary(true));
        StatusBarNotification first = post(MAIL, notification("Ann", "Invoice").setGroup("inbox"));
        List<String> left = Arrays.asList(summary.getKey(), post(MAIL, notification("Bob", "Minutes").setGroup("inbox")).getKey());
        // Three posts but two messages: the summary is not forwarded by itself, only its two
        // children, so index 0 is the first child.
        waitFor(() -> sent().size() == 2);

        // a summary and two children: only the dismissed child goes
        watch.send(((StreamItem) sent().get(0).getPayload()).getDismissAction().getPayload());
        waitFor(() -> active().equals(left));
        // Reported as the system would after the cancel, so the listener no longer counts the
        // first child before the second dismiss.
        listener.get().onNotificationRemoved(first);
        // the summary and its last child go together
        watch.send(((StreamItem) sent().get(1).getPayload()).getDismissAction().getPayload());
        // Dismissing the group's last child cancels the summary with it, emptying the active list.
        waitFor(() -> active().isEmpty());

        // the user clears a summary on the phone: its package's notifications leave the watch
        summary = post(MAIL, notification("Inbox", "2 new").setGroup("inbox").setGroupSummary(true));
        List<String> children = Arrays.asList(post(MAIL, notification("Ann", "Invoice").setGroup("inbox")).getKey(),
                post(MAIL, notification("Bob", "Minutes").setGroup("inbox")).getKey());
        // Cancelled before the callback, so the summary is already gone from the active list when
        // onNotificationRemoved runs.
        listener.get().cancelNotification(summary.getKey());
        listener.get().onNotificationRemoved(summary);
        waitFor(() -> sent().size() == 7);
        // The DELETEs for the two new children come last, at indices 5 and 6, in the order the
        // children were posted.
        assertEquals(Message.Action.DELETE, sent().get(5).getAction());
        assertEquals(children, Arrays.asList(((AndroidSBNContent) sent().get(5).getPayload()).getKey(),
                ((AndroidSBNContent) sent().get(6).getPayload()).getKey()));
    }

    @Test
    public void aNewLinkGetsEveryActiveNotificationAgain() throws Exception {
        // Low priority, so it is filtered on the first link and again on resend; only "Lunch?"
        // counts.
        post(CHAT, notification("Bob", "Sale").setPriority(Notification.PRIORITY_LOW));
        post(CHAT, notification("Ann", "Lunch?"));
        waitFor(() -> sent().size() == 1);

        watch.dropLink();
        // Waits until the stored Bluetooth status shows the phone side as disconnected before
        // letting the link come back.
        waitFor(() -> !BluetoothStatus.isBluetoothConnected(app.getContentResolver(),
                BluetoothNotificationObserver.Platform.PHONE));
        // Runs main-looper tasks due within the next two seconds, so work posted with a delay
        // after the drop can run before waiting for the second link.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> watch.links() == 2 && sent().size() == 2);
        // On the second link only the notification that passed the filters is sent again.
        assertEquals("Lunch?", ((StreamItem) sent().get(1).getPayload()).getDetailText());
    }

    /** The media session service's view of a player app: it takes transport controls and keeps the keys it is sent. */
    @Implements(MediaController.class)
    public static class ShadowPlayer extends ShadowMediaController {
        /**
         * Static, so it is shared by every shadowed controller and survives between tests; the
         * media test clears it first.
         */
        static final List<Integer> keys = new ArrayList<>();

        @Implementation
        protected long getFlags() {
            // Reports transport-control handling for every controller this shadow covers.
            return MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            // A key-down event is stored as its key code and a key-up as the negated code. For
            // example, one NEXT press gives [KEYCODE_MEDIA_NEXT, -KEYCODE_MEDIA_NEXT].
            keys.add(event.getAction() == KeyEvent.ACTION_DOWN ? event.getKeyCode() : -event.getKeyCode());
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowPlayer.class)
    public void nowPlayingGoesToTheWatchWhileItsPlayerIsOpenAndItsKeysReachThePlayer() throws Exception {
        ShadowPlayer.keys.clear();
        // The controller is built from a fresh session's token and shadowed by ShadowPlayer
        // through the test's Config.
        MediaController player = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        ShadowPlayer shadow = (ShadowPlayer) shadowOf(player);
        shadow.setMetadata(track("Song", 200000));
        shadow.setPlaybackState(playing(5000));
        // Registering the controller with the session manager's shadow, then idling the main
        // looper, lets the app pick it up and store its now-playing data in the content resolver.
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player);
        ShadowLooper.idleMainLooper();
        assertEquals("Song", MediaControl.mediaControl(app.getContentResolver()).getTopText());

        // CONNECT is the player opening on the watch. Only then is the stored track sent.
        watch.send(new MediaAction(MediaAction.MediaEvent.CONNECT));
        waitFor(() -> watch.received(MediaControl.class).size() == 1);
        MediaControl playing = watch.received(MediaControl.class).get(0);
        // Fields come from track("Song", 200000) and playing(5000): title, the fixed artist,
        // duration, position and state.
        assertEquals("Song|Band|200000|5000|Playing", playing.getTopText() + "|" + playing.getBottomText() + "|"
                + playing.getDuration() + "|" + playing.getCurrentTime() + "|" + playing.getMediaState());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume is read back after being set, and the wait is for exactly one step above that
        // value.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        watch.send(new MediaAction(MediaAction.MediaEvent.NEXT));
        watch.send(new MediaAction(MediaAction.MediaEvent.VOLUME_UP));
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == volume + 1);
        // Only NEXT reached the player, as a down and up pair. VOLUME_UP went to the music stream
        // and sent no key.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_NEXT, -KeyEvent.KEYCODE_MEDIA_NEXT), ShadowPlayer.keys);

        // closed on the watch: the next track is kept but not sent until it opens again
        watch.send(new MediaAction(MediaAction.MediaEvent.DISCONNECT));
        watch.send(new MediaAction(MediaAction.MediaEvent.PLAY_PAUSE));
        // PLAY_PAUSE adds a second down/up pair, so four keys show both actions after DISCONNECT
        // were processed.
        waitFor(() -> ShadowPlayer.keys.size() == 4);
        shadow.executeOnMetadataChanged(track("Encore", 180000));
        shadow.executeOnPlaybackStateChanged(playing(0));
        ShadowLooper.idleMainLooper();
        // The new track is stored on the phone even while the watch's player is closed.
        assertEquals("Encore", MediaControl.mediaControl(app.getContentResolver()).getTopText());
        watch.send(new MediaAction(MediaAction.MediaEvent.CONNECT));
        // The second MediaControl appears only after the reopening CONNECT, and it carries the
        // track stored while closed.
        waitFor(() -> watch.received(MediaControl.class).size() == 2);
        assertEquals("Encore", watch.received(MediaControl.class).get(1).getTopText());
    }

    private static PlaybackState playing(long position) {
        // Playing at the given position with playback speed 1.
        return new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, position, 1f).build();
    }

    private static MediaMetadata track(String title, long duration) {
        // Every track has the artist "Band", which the expected bottom text relies on.
        return new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, duration).build();
    }

    /** What the watch got from the phone about the test's notifications: items and raw contents. */
    private List<Message> sent() {
        // Any payload that is not a StreamItem or AndroidSBNContent gets an empty package, and it,
        // like a null package, is skipped. This keeps the app's own messages out of the counts.
        List<Message> list = new ArrayList<>();
        for (Message message : watch.received()) {
            Object payload = message.getPayload();
            String pkg = payload instanceof StreamItem ? ((StreamItem) payload).getPackage()
                    : payload instanceof AndroidSBNContent ? ((AndroidSBNContent) payload).getPackageName() : "";
            if (pkg != null && pkg.startsWith("com.example.")) {
                list.add(message);
            }
        }
        return list;
    }

    private List<String> active() {
        List<String> keys = new ArrayList<>();
        // Keys come in the order of the shadow's active list.
        for (StatusBarNotification sbn : listener.get().getActiveNotifications()) {
            keys.add(sbn.getKey());
        }
        return keys;
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Every broadcast the app has sent, duplicates included; the one-broadcast check counts on
        // that.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private Notification.Builder notification(String title, String text) {
        // Posted on the "chat" channel with a small icon, and timestamped now. A null title or
        // text is passed through as is.
        return new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.star_on)
                .setContentTitle(title).setContentText(text).setWhen(System.currentTimeMillis());
    }

    /** Posts for another app as the system does: into the listener's active list, then onNotificationPosted. */
    private StatusBarNotification post(String pkg, Notification.Builder builder) {
        // Package and op package are the same, the tag is null, and the uid and user are this
        // process's own.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, ++posted, null, Process.myUid(), 0,
                builder.build(), Process.myUserHandle(), null, System.currentTimeMillis());
        // The notification is added before the callback, so it is already active while the
        // listener handles it. The returned notification lets tests remove it or compare its key
        // later.
        shadowOf(listener.get()).addActiveNotification(sbn);
        listener.get().onNotificationPosted(sbn);
        return sbn;
    }
}
