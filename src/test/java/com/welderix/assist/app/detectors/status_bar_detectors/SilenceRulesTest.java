/*
 * Checks stored silence rules against notifications posted straight to NotificationHandlerService.
 * Each test first stores its rule and then sets up the service, and a location context change then
 * brings the rule into play. Each post clears earlier broadcasts and returns only the messages it
 * caused. A notification counts as silenced when the last StreamItem has no vibration and launches
 * nothing; otherwise it vibrates once and launches its detail. Setup pairs a unit and makes "Ann
 * Lee" a favorite contact, and teardown clears the user details.
 */
package com.welderix.assist.app.detectors.status_bar_detectors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentResolver;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.galteria.communication.messages.Message;
import com.galteria.communication.notifications.mappers.rule.SilenceNotificationRuleMapper;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.data.object.assistant.ActiveRemindMeLater;
import com.galteria.data.object.assistant.rule.SilenceNotificationsRule;
import com.galteria.data.object.bluetooth_status.PairingProgress;
import com.galteria.data.object.context.PersonalAssistantContext;
import com.galteria.data.object.user.FavoriteContacts;
import com.galteria.data.object.user.OlioContactBuilder;
import com.welderix.assist.app.api.AppDriver;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.core.OlioApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Silence rules applied by the notification listener to what it sends toward the watch (the
 * broadcast "com.welderix.bluetooth_host.notification_receiver", extra "notification").
 */
@RunWith(RobolectricTestRunner.class)
public class SilenceRulesTest {

    /**
     * Unit id written to preferences and then claimed during setup.
     */
    private static final String UNIT = "00:11:22:33:44:55";

    private OlioApplication app;
    private ContentResolver resolver;
    private NotificationHandlerService service;
    private int posted;

    @Before
    public void pairedPhoneWithAVip() {
        app = OlioApplication.getApplication();
        resolver = app.getContentResolver();
        // Paired as setup leaves it (unit id stored, its profile sent); claiming the unit records it again.
        app.getDefaultSharedPreferences().edit().putString("unit_id", UNIT)
                .putBoolean("paired_device_profile_sent", true).commit();
        // Reads the stored unit id and profile flag before claiming the unit again.
        UserManager.getInstance().load();
        UserManager.getInstance().updateUnitId(UNIT);

        // "Ann Lee" becomes the favorite contact the "vip" exception refers to.
        FavoriteContacts vips = FavoriteContacts.get(resolver);
        vips.getFavoriteContacts().add(OlioContactBuilder.anOlioContact().setName("Ann Lee").build());
        vips.save(resolver);
    }

    @After
    public void unpair() {
        UserManager.getInstance().clearDetails();
    }

    @Test
    public void socialSilencedAtHomeExceptVips() {
        SilenceNotificationsRule rule = storeRule("social", "home", "vip");
        service = Robolectric.setupService(NotificationHandlerService.class);
        setLocation("Home");

        // Bob's social post is silenced and Ann's passes as a favorite. The email post is outside
        // the rule's category.
        assertSilenced(true, post(Notification.CATEGORY_SOCIAL, "Bob Stone", "Lunch?"));
        assertSilenced(false, post(Notification.CATEGORY_SOCIAL, "Ann Lee", "Call me"));
        assertSilenced(false, post(Notification.CATEGORY_EMAIL, "Bob Stone", "Invoice"));

        // Switched off, the rule stops at the next context change.
        rule.setEnabled(false);
        rule.save(resolver);
        // The same place is saved again only to cause a context change, so the disabled rule is
        // re-read.
        setLocation("Home");
        assertSilenced(false, post(Notification.CATEGORY_SOCIAL, "Bob Stone", "Lunch?"));
    }

    @Test
    public void remindRecordsEachSilencedNotificationAndTellsTheWatch() {
        // No "vip" exception here, so a VIP's notification is silenced too.
        SilenceNotificationsRule rule = storeRule("all", "home");
        // storeRule has already saved the rule, so it is saved again to store the remind option.
        rule.getRemind().add("remind");
        rule.save(resolver);
        service = Robolectric.setupService(NotificationHandlerService.class);
        setLocation("Home");

        // The reminder comes first and the silenced item last, which is the one assertSilenced
        // reads.
        List<Message> sent = post(Notification.CATEGORY_SOCIAL, "Ann Lee", "Call me");
        assertSilenced(true, sent);
        assertReminder("You have 1 active reminder", sent.get(0));
        // The recorded reminder points at the id of the notification that was just silenced.
        assertEquals(((StreamItem) sent.get(1).getPayload()).getNotificationId(),
                ActiveRemindMeLater.activeRemindMeLaters(resolver).get(0).getNotificationId());
        sent = post(Notification.CATEGORY_EMAIL, "Bob Stone", "Invoice");
        assertSilenced(true, sent);
        // A second silenced post raises the reminder count to 2 and switches to the plural
        // wording.
        assertReminder("You have 2 active reminders", sent.get(0));
    }

    @Test
    public void contextChangesAlsoCountAtPairingStatusSeven() {
        PairingProgress pairing = PairingProgress.pairingProgress(resolver);
        // Pairing status 7 is stored before the rule and service, and the context change must
        // still silence.
        pairing.setPairingStatus(7);
        pairing.save(resolver);
        storeRule("social", "home");
        service = Robolectric.setupService(NotificationHandlerService.class);
        setLocation("Home");

        assertSilenced(true, post(Notification.CATEGORY_SOCIAL, "Bob Stone", "Lunch?"));
    }

    private static void assertReminder(String text, Message message) {
        StreamItem reminder = (StreamItem) message.getPayload();
        // Every reminder uses the one fixed LATER stream id, so the watch updates a single
        // reminder item.
        assertEquals(SilenceNotificationRuleMapper.LATER_STREAM_REMIND_ME_LATER_ID, reminder.getNotificationId());
        assertEquals(StreamItem.StreamType.LATER, reminder.getStreamType());
        assertEquals(text, reminder.getDetailText());
    }

    private SilenceNotificationsRule storeRule(String category, String context, String... exceptions) {
        return AppDriver.storeRule(resolver, category, context, exceptions);
    }

    // As the location detector records entering a saved place.
    private void setLocation(String place) {
        // The listener sees the change once the main looper is idled and any content observers
        // have run.
        new PersonalAssistantContext("location", place).save(resolver);
        ShadowLooper.idleMainLooper();
    }

    // Posts a notification as the system hands it to the listener; returns what went to the watch.
    private List<Message> post(String category, String title, String text) {
        Notification notification = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.star_on)
                .setContentTitle(title).setContentText(text).setCategory(category).setWhen(System.currentTimeMillis()).build();
        // Clearing earlier broadcasts means sentToWatch returns only what this post produced.
        shadowOf(app).clearBroadcastIntents();
        // Each post gets a new id from the counter, so no post replaces an earlier one.
        service.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", ++posted, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        ShadowLooper.idleMainLooper();
        return AppDriver.sentToWatch();
    }

    private static void assertSilenced(boolean silenced, List<Message> sent) {
        // The item under test is always the last message, after any reminder.
        StreamItem item = (StreamItem) sent.get(sent.size() - 1).getPayload();
        assertEquals(silenced ? StreamItem.VibrationType.NONE : StreamItem.VibrationType.ONCE, item.getVibrationType());
        assertEquals(silenced ? StreamItem.DisplayType.LAUNCH_NONE : StreamItem.DisplayType.LAUNCH_DETAIL,
                item.getDisplayType());
    }
}
