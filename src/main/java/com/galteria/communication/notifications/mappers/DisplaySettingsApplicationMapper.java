package com.galteria.communication.notifications.mappers;

import android.content.ContentResolver;
import android.support.v4.app.NotificationCompat;

import com.galteria.communication.actions.AndroidDismissActionBuilder;
import com.galteria.communication.actions.AndroidSBNActionBuilder;
import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.NotificationFilters;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Lays a notification out as a stream item: its id ("package-tag-id"), the overview and detail
 * texts, the category and the actions. Every part is set from the content alone, so running it
 * again gives the same item. Display and vibration are left to the category settings.
 *
 * The category is the one the notification declares. One whose category maps to OTHER (none, or
 * one without a category of its own) gets the category of its application when that is a known one.
 */
public class DisplaySettingsApplicationMapper implements AssistantMapper {

    /**
     * The filter the phone's notification listener accepts actions on. Actions sent back by the
     * watch with another filter are not run.
     */
    static final String NOTIFICATION_ACTION_FILTER = "com.welderix.NotificationDetector";

    private static final Map<String, NotificationFilters.Category> APPLICATION_CATEGORIES =
            new HashMap<String, NotificationFilters.Category>();

    static {
        APPLICATION_CATEGORIES.put("com.android.mms", NotificationFilters.Category.SMS);
        APPLICATION_CATEGORIES.put("com.android.messaging", NotificationFilters.Category.SMS);
        APPLICATION_CATEGORIES.put("com.google.android.apps.messaging", NotificationFilters.Category.SMS);
        APPLICATION_CATEGORIES.put("com.google.android.talk", NotificationFilters.Category.MESSAGING);
        APPLICATION_CATEGORIES.put("com.whatsapp", NotificationFilters.Category.MESSAGING);
        APPLICATION_CATEGORIES.put("com.facebook.orca", NotificationFilters.Category.MESSAGING);
        APPLICATION_CATEGORIES.put("com.android.email", NotificationFilters.Category.EMAIL);
        APPLICATION_CATEGORIES.put("com.asus.email", NotificationFilters.Category.EMAIL);
        APPLICATION_CATEGORIES.put("com.google.android.gm", NotificationFilters.Category.EMAIL);
        APPLICATION_CATEGORIES.put("com.facebook.katana", NotificationFilters.Category.SOCIAL);
        APPLICATION_CATEGORIES.put("com.twitter.android", NotificationFilters.Category.SOCIAL);
        APPLICATION_CATEGORIES.put("com.android.calendar", NotificationFilters.Category.CALENDAR);
        APPLICATION_CATEGORIES.put("com.google.android.calendar", NotificationFilters.Category.CALENDAR);
        APPLICATION_CATEGORIES.put("com.android.deskclock", NotificationFilters.Category.ALARM);
        APPLICATION_CATEGORIES.put("com.google.android.deskclock", NotificationFilters.Category.ALARM);
        APPLICATION_CATEGORIES.put("com.android.dialer", NotificationFilters.Category.MISSED_CALL);
        APPLICATION_CATEGORIES.put("com.google.android.dialer", NotificationFilters.Category.MISSED_CALL);
        APPLICATION_CATEGORIES.put("com.google.android.apps.maps", NotificationFilters.Category.NAVIGATION);
        APPLICATION_CATEGORIES.put("com.google.android.music", NotificationFilters.Category.MUSIC);
        APPLICATION_CATEGORIES.put("com.spotify.music", NotificationFilters.Category.MUSIC);
    }

    /**
     * The application settings are built in, so the resolver is not read.
     */
    public DisplaySettingsApplicationMapper(ContentResolver contentResolver) {
    }

    @Override
    public void map(StreamItemBuilder builder, AndroidSBNContent content) {
        builder.setNotificationId(content.getPackageName() + "-" + content.getTag() + "-" + content.getId())
                .setPackageName(content.getPackageName())
                .setOverviewTopText(firstText(content.getTitleBig(), content.getTitle()))
                .setOverviewBottomText(firstText(content.getText(), content.getBigText(), content.getTextLines(),
                        content.getSummaryText(), content.getSubtext(), content.getInfoText()))
                .setDetailTitle(firstText(content.getTitleBig(), content.getTitle()))
                .setDetailText(firstText(content.getBigText(), content.getTextLines(), content.getText(),
                        content.getSummaryText(), content.getSubtext(), content.getInfoText()))
                .setNotificationCategory(categoryFor(content))
                .setDismissAction(dismissAction(content))
                .setActions(appActions(content));
    }

    private static NotificationFilters.Category categoryFor(AndroidSBNContent content) {
        NotificationFilters.Category category =
                NotificationFilters.Category.fromHumanReadableString(content.getCategory());
        if (category == NotificationFilters.Category.OTHER
                && APPLICATION_CATEGORIES.containsKey(content.getPackageName())) {
            category = APPLICATION_CATEGORIES.get(content.getPackageName());
        }
        return category;
    }

    /**
     * The first text that is not null, or "" when all are null.
     */
    private static String firstText(String... texts) {
        for (String text : texts) {
            if (text != null) {
                return text;
            }
        }
        return "";
    }

    private static Message dismissAction(AndroidSBNContent content) {
        return new MessageBuilder()
                .setAction(Message.Action.CREATE_OR_UPDATE)
                .setPayload(AndroidDismissActionBuilder.anAndroidDismissAction()
                        .setTag(content.getTag())
                        .setNotificationId(content.getId())
                        .setNotificationKey(content.getKey())
                        .setActionType("")
                        .setPackageName(content.getPackageName())
                        .setBroadcastFilter(NOTIFICATION_ACTION_FILTER)
                        .setDestination("android")
                        .setTitle("Dismiss")
                        .setStringExtra("DISMISS_ACTION_TAG", content.getTag())
                        .setStringExtra("DISMISS_ACTION_NOTIFICATION_ID", Integer.toString(content.getId()))
                        .setStringExtra("DISMISS_ACTION_ACTION_TYPE", "")
                        .setStringExtra("DISMISS_ACTION_PACKAGE_NAME", content.getPackageName())
                        .build())
                .build();
    }

    /**
     * One action message per notification action, by index; the watch sends the chosen one back
     * and the listener fires the action kept under the unique SBN id.
     */
    private static List<Message> appActions(AndroidSBNContent content) {
        List<Message> messages = new LinkedList<>();
        Map<String, NotificationCompat.Action[]> actionMap = content.getActionMap();
        NotificationCompat.Action[] actions = actionMap == null ? null : actionMap.get(content.getUniqueSBNId());
        if (actions != null) {
            for (int index = 0; index < actions.length; index++) {
                messages.add(new MessageBuilder()
                        .setAction(Message.Action.CREATE_OR_UPDATE)
                        .setPayload(AndroidSBNActionBuilder.anAndroidSBNAction()
                                .setType("")
                                .setActionId(content.getUniqueSBNId())
                                .setActionIndex(index)
                                .setTag(content.getTag())
                                .setNotificationId(content.getId())
                                .setBroadcastFilter(NOTIFICATION_ACTION_FILTER)
                                .setDestination("android")
                                .setTitle(actions[index].title.toString())
                                .setStringExtra("APP_ACTION_TYPE", "")
                                .setStringExtra("APP_ACTION_ACTION_ID", content.getUniqueSBNId())
                                .setStringExtra("APP_ACTION_ACTION_INDEX", Integer.toString(index))
                                .setStringExtra("APP_ACTION_TAG", content.getTag())
                                .setStringExtra("APP_ACTION_NOTIFICATION_ID", Integer.toString(content.getId()))
                                .build())
                        .build());
            }
        }
        return messages;
    }
}
