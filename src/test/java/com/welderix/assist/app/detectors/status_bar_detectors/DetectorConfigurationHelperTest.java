package com.welderix.assist.app.detectors.status_bar_detectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.galteria.communication.actions.AndroidDismissAction;
import com.galteria.communication.actions.AndroidSBNAction;
import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.NotificationFilters;
import com.galteria.communication.notifications.new_notifications.StreamItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The detector configuration asset applied to a posted notification, as TestEventMapping does. */
@RunWith(RobolectricTestRunner.class)
public class DetectorConfigurationHelperTest {

    @Test
    public void theConfigTakesTheFirstFieldThatIsSetAndAddsTheActions() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app).setContentText("Lunch?")
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle("Ann (2)").bigText("Lunch at 12?"))
                .addAction(0, "Reply", PendingIntent.getBroadcast(app, 0, new Intent("reply"),
                        PendingIntent.FLAG_IMMUTABLE));
        AndroidSBNContent content = AndroidSBNContentBuilder.fromStatusBarNotification(new StatusBarNotification(
                "com.example.chat", "com.example.chat", 5, null, 0, 0, builder.build(), Process.myUserHandle(),
                null, System.currentTimeMillis()));

        StreamItem item = DetectorConfigurationHelper.notificationForAndroidNotification(content, "filter", app)
                .build();
        assertEquals("com.example.chat-null-5", item.getNotificationId());
        assertEquals("Ann (2)|Lunch at 12?|Lunch at 12?|Lunch at 12?", item.getOverviewTopText() + "|"
                + item.getOverviewBottomText() + "|" + item.getDetailTitle() + "|" + item.getDetailText());
        assertEquals(NotificationFilters.Category.OTHER, item.getNotificationCategory());
        assertEquals(StreamItem.DisplayType.LAUNCH_DETAIL, item.getDisplayType());
        assertEquals(StreamItem.VibrationType.ONCE, item.getVibrationType());
        AndroidDismissAction dismiss = (AndroidDismissAction) item.getDismissAction().getPayload();
        assertEquals("com.example.chat 5 filter", dismiss.getPackageName() + " " + dismiss.getNotificationId()
                + " " + dismiss.getBroadcastFilter());
        AndroidSBNAction reply = (AndroidSBNAction) item.getActions().get(0).getPayload();
        assertEquals("Reply 0 com.example.chat:null:5", reply.getTitle() + " " + reply.getActionIndex() + " "
                + reply.getSenderExtra("APP_ACTION_ACTION_ID"));
        assertFalse(DetectorConfigurationHelper.shouldIgnore(app, "com.example.chat"));
    }
}
