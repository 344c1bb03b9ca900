/*
 * Builds real StatusBarNotification objects under Robolectric, runs them through the mapper and
 * checks what it broadcasts. Each test calls post, which maps one notification and then decodes
 * every recorded broadcast after a Parcel round trip and a serialisation round trip. The only
 * helper then requires exactly one message, checks its action and its phone>watch route, and hands
 * back the payload. Settings saved to the application's content resolver within a test, such as
 * ignored categories or do-not-disturb, apply to every later post in that test.
 */
package com.welderix.assist.app.detectors.status_bar_detectors.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.galteria.communication.actions.AndroidDismissAction;
import com.galteria.communication.actions.AndroidSBNAction;
import com.galteria.communication.messages.Message;
import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.NotificationFilters.Category;
import com.galteria.communication.notifications.Utilities;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.data.object.assistant.CategoriesToIgnore;
import com.galteria.state.DoNotDisturb;
import com.welderix.assist.app.detectors.BroadcastDelegate;
import com.welderix.assist.app.detectors.status_bar_detectors.AndroidSBNContentBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted notifications, read by AndroidSBNContentBuilder, through the mapper chain and the
 * BroadcastDelegate to the link: every message is checked after the intent parcel that carries it
 * to the aggregator service and after the Java serialisation that carries it to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationToStreamItemMapperTest {

    /**
     * Milliseconds in a minute, so an age such as 11 * MINUTE can be subtracted from
     * System.currentTimeMillis() in post.
     */
    private static final long MINUTE = 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The mapper gets the same content resolver that the tests write CategoriesToIgnore and
     * DoNotDisturb into.
     */
    private final NotificationToStreamItemMapper mapper =
            new NotificationToStreamItemMapper(app, app.getContentResolver());

    @Test
    public void aFreshNotificationBecomesACompleteItemAndACallGoesAsItsContent() {
        StreamItem item = (StreamItem) only(post("com.android.mms", null, 0, false), Message.Action.CREATE_OR_UPDATE);
        // The id joins the package, tag "t" and id 7 from post's StatusBarNotification with
        // dashes; the dismiss action below carries the same three parts as separate fields.
        assertEquals("com.android.mms-t-7", item.getNotificationId());
        // Title and text each appear twice, once as overview top and bottom and once as detail
        // title and text.
        assertEquals("Ann|Lunch?|Ann|Lunch?", item.getOverviewTopText() + "|" + item.getOverviewBottomText()
                + "|" + item.getDetailTitle() + "|" + item.getDetailText());
        assertEquals(Category.SMS, item.getNotificationCategory());
        assertEquals(StreamItem.DisplayType.LAUNCH_DETAIL, item.getDisplayType());
        assertEquals(StreamItem.VibrationType.ONCE, item.getVibrationType());
        AndroidDismissAction dismiss = (AndroidDismissAction) item.getDismissAction().getPayload();
        assertEquals("com.android.mms|t|7", dismiss.getPackageName() + "|" + dismiss.getTag() + "|"
                + dismiss.getNotificationId());
        // The action id is package:tag:id, and index 0 is the position of the single "Reply"
        // action that post adds.
        AndroidSBNAction reply = (AndroidSBNAction) item.getActions().get(0).getPayload();
        assertEquals("Reply com.android.mms:t:7 0", reply.getTitle() + " " + reply.getActionId() + " "
                + reply.getActionIndex());

        // With CATEGORY_CALL the payload is the AndroidSBNContent itself rather than a StreamItem,
        // and its category reads "incomingCall".
        AndroidSBNContent call = (AndroidSBNContent) only(post("com.android.dialer",
                NotificationCompat.CATEGORY_CALL, 0, false), Message.Action.CREATE_OR_UPDATE);
        assertEquals("incomingCall", call.getCategory());
        assertEquals("Reply", call.getActionTitles()[0]);
        assertNull(call.getActionMap()); // the PendingIntents stay on the phone
    }

    @Test
    public void hiddenItemsGoAsDeletesAndGroupSummariesNotAtAll() {
        // A notification from the systemui package is sent only as a DELETE whose item has display
        // NONE.
        assertDisplay(StreamItem.DisplayType.NONE, only(post("com.android.systemui", null, 0, false),
                Message.Action.DELETE));

        // The first test shows that mms maps to Category.SMS, so ignoring SMS turns that post into
        // a DELETE while email still goes through.
        CategoriesToIgnore ignore = new CategoriesToIgnore();
        ignore.getCategoriesToIgnore().add(Category.SMS);
        ignore.save(app.getContentResolver());
        assertDisplay(StreamItem.DisplayType.NONE, only(post("com.android.mms", null, 0, false),
                Message.Action.DELETE));
        assertDisplay(StreamItem.DisplayType.LAUNCH_DETAIL, only(post("com.android.email", null, 0, false),
                Message.Action.CREATE_OR_UPDATE));

        // A group summary produces no broadcast at all, not even a DELETE.
        assertTrue(post("com.android.email", null, 0, true).isEmpty());
    }

    @Test
    public void doNotDisturbAndAgeSilenceItemsButADayOldOneIsNotSent() {
        // An 11-minute-old notification is still sent, but as LAUNCH_NONE without vibration; a
        // 25-hour-old one is not sent at all.
        assertDisplay(StreamItem.DisplayType.LAUNCH_NONE, only(post("com.android.email", null, 11 * MINUTE, false),
                Message.Action.CREATE_OR_UPDATE));
        assertTrue(post("com.android.email", null, 25 * 60 * MINUTE, false).isEmpty());

        DoNotDisturb dnd = new DoNotDisturb();
        dnd.setEnabled(true);
        // Once do-not-disturb is stored, a fresh email is silenced to LAUNCH_NONE, and systemui
        // still goes as a DELETE.
        dnd.applyObjectSync(app.getContentResolver());
        assertDisplay(StreamItem.DisplayType.LAUNCH_NONE, only(post("com.android.email", null, 0, false),
                Message.Action.CREATE_OR_UPDATE));
        assertDisplay(StreamItem.DisplayType.NONE, only(post("com.android.systemui", null, 0, false),
                Message.Action.DELETE));
    }

    /**
     * Vibration is tied to display: ONCE only for LAUNCH_DETAIL, and NONE for both LAUNCH_NONE and
     * NONE.
     */
    private static void assertDisplay(StreamItem.DisplayType display, Object item) {
        assertEquals(display, ((StreamItem) item).getDisplayType());
        assertEquals(display == StreamItem.DisplayType.LAUNCH_DETAIL ? StreamItem.VibrationType.ONCE
                : StreamItem.VibrationType.NONE, ((StreamItem) item).getVibrationType());
    }

    private static Object only(List<Message> sent, Message.Action action) {
        assertEquals(1, sent.size());
        assertEquals(action, sent.get(0).getAction());
        assertEquals("phone>watch", sent.get(0).getSource() + ">" + sent.get(0).getDestination());
        return sent.get(0).getPayload();
    }

    /** Posts a notification from the package, titled "Ann", text "Lunch?", one action; returns what was sent. */
    private List<Message> post(String pkg, String category, long age, boolean groupSummary) {
        // The same when value sets both the notification's time and the StatusBarNotification post
        // time, so age drives both.
        long when = System.currentTimeMillis() - age;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app).setContentTitle("Ann")
                .setContentText("Lunch?").setWhen(when).setCategory(category)
                .addAction(0, "Reply", PendingIntent.getBroadcast(app, 0, new Intent("reply"),
                        PendingIntent.FLAG_IMMUTABLE));
        if (groupSummary) {
            builder.setGroup("chats").setGroupSummary(true);
        }
        // The package is passed as both package name and op package, with id 7, tag "t" and uid
        // and pid 0.
        AndroidSBNContent content = AndroidSBNContentBuilder.fromStatusBarNotification(new StatusBarNotification(
                pkg, pkg, 7, "t", 0, 0, builder.build(), Process.myUserHandle(), null, when));
        // The builder keeps the PendingIntents in the content here, whereas the call payload
        // checked earlier arrives with a null action map.
        assertNotNull(content.getActionMap());
        // A new BroadcastDelegate is made for each post; its broadcasts are recorded by the shadow
        // application.
        mapper.processSBNContent(content, new BroadcastDelegate(app));

        List<Message> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Writing the intent to a Parcel and reading it back from position 0 mimics delivery
            // to another process.
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent delivered = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            // Without the Message class loader, the parcelled extra could not be rebuilt as a
            // Message.
            delivered.setExtrasClassLoader(Message.class.getClassLoader());
            Message message = delivered.getParcelableExtra("notification");
            assertEquals(intent.getParcelableExtra("notification"), message);
            // Encoding with Java serialisation and decoding must return a message equal to the one
            // that came out of the parcel.
            assertEquals(message, Utilities.decode(Utilities.encodeWithSerialization(message)));
            sent.add(message);
        }
        // The recorded broadcasts are cleared so the next post in the same test sees only its own
        // messages.
        shadowOf(app).clearBroadcastIntents();
        return sent;
    }
}
