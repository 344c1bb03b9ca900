/*
 * Applies a silence-notifications rule to a stream item under construction. Unless the rule lists
 * a VIP exception and the item's top text names a favorite contact, the item is silenced. If the
 * rule also asks for a reminder, an active remind-me-later entry is saved and the watch is sent a
 * summary item that counts all active reminders.
 */
package com.galteria.communication.notifications.mappers.rule;

import android.content.Context;

import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.notifications.NotificationFilters;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;
import com.galteria.data.object.assistant.ActiveRemindMeLater;
import com.galteria.data.object.assistant.rule.SilenceNotificationsRule;
import com.galteria.data.object.user.FavoriteContacts;
import com.galteria.data.object.user.OlioContact;
import com.galteria.server.RequestManager;
import com.galteria.util.ALog;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class
        SilenceNotificationRuleMapper extends NotificationCategoryContextualRuleMapper
{

    /**
     * Requiring a SilenceNotificationsRule here is what lets the casts of the inherited rule field
     * below succeed.
     */
    public  SilenceNotificationRuleMapper(Context context, SilenceNotificationsRule rule) {
        super(context, rule);
    }

    private static final String REMINDERS_TITLE = "REMINDERS";
    /**
     * Fixed notification id of the reminder summary, so each send targets the same item instead of
     * the random UUID a new StreamItem gets.
     */
    public static final String LATER_STREAM_REMIND_ME_LATER_ID = "laterStreamRemindMeLaterId";

    /**
     * build() returns the builder's own live item, so the text read here reflects what the caller
     * has set so far, and setSilenced changes that same item.
     */
    @Override
    protected void categoryMatchedApplyRule(StreamItemBuilder streamItemBuilder) {

        boolean isExceptionVIP = false;
        if (((SilenceNotificationsRule) rule).getExceptions() != null && ((SilenceNotificationsRule) rule).getExceptions().contains("vip"))
        {
            FavoriteContacts favoriteContacts = FavoriteContacts.get(contentResolver);
            for (OlioContact contact : favoriteContacts.getFavoriteContacts())
            {
                String notificationText = streamItemBuilder.build().getOverviewTopText();
                if ( notificationText != null && contact != null )
                {
                    // Matches when the top text contains the contact's name, or first and last
                    // name joined by a space, ignoring case; e.g. top text "Message from ann lee"
                    // matches a contact Ann Lee, and the item is left unsilenced.
                    if ( StringUtils.containsIgnoreCase(notificationText, contact.getName()) ||
                         StringUtils.containsIgnoreCase(notificationText, contact.getFirstName() + " " + contact.getLastName()) ) {
                        isExceptionVIP = true;
                        break;
                    }
                }
            }
        }

        if ( isExceptionVIP ) {
            ALog.d("SilenceNotificationRuleMapper: rule mapper hit the VIP exception, do not set silent");
            return;
        }

        ALog.d("SilenceNotificationRuleMapper: Rule mapper, setting this notification to silent");
        // Silencing sets LAUNCH_NONE display, no vibration and NotUrgent urgency.
        streamItemBuilder.setSilenced();

        boolean remind = false;
        if (((SilenceNotificationsRule) rule).getRemind() != null && ((SilenceNotificationsRule) rule).getRemind().contains("remind")) {
            remind = true;
            ALog.e("SilenceNotificationRuleMapper: has a remind");
        }

        if (remind) {
            String notificationId = streamItemBuilder.build().getNotificationId();
            NotificationFilters.Category category = streamItemBuilder.build().getNotificationCategory();
            ActiveRemindMeLater activeRemindMeLater = new ActiveRemindMeLater(notificationId, null, category, rule.getObjectId());
            activeRemindMeLater.save(contentResolver);

            // The count is read after saving, so it includes the reminder just stored; e.g. with
            // two earlier reminders the text reads "You have 3 active reminders", and with none
            // earlier it uses the singular form.
            int reminderCount = ActiveRemindMeLater.activeRemindMeLaters(contentResolver).size();
            final String reminderText;
            if( reminderCount == 1 )    {
                reminderText = String.format("You have 1 active reminder");
            } else {
                reminderText = String.format("You have %s active reminders", reminderCount);
            }

            // The summary goes out as a CREATE_OR_UPDATE message on the LATER stream with the
            // REMINDER category, no vibration and LAUNCH_NONE display.
            MessageBuilder messageBuilder = new MessageBuilder()
            .setAction(Message.Action.CREATE_OR_UPDATE)
            .setDestination("watch")
            .setSource("watch")
            .setPayload(new StreamItemBuilder()
                    .setDateCreated(Calendar.getInstance().getTime())
                    .setOverviewTopText(REMINDERS_TITLE)
                    .setOverviewBottomText(reminderText)
                    .setDetailTitle(REMINDERS_TITLE)
                    .setDetailText(reminderText)
                    .setStreamType(StreamItem.StreamType.LATER)
                    .setVibrationType(StreamItem.VibrationType.NONE)
                    .setDisplayType(StreamItem.DisplayType.LAUNCH_NONE)
                    .setNotificationCategory(NotificationFilters.Category.REMINDER)
                    .setNotificationId(LATER_STREAM_REMIND_ME_LATER_ID)
                    .build()
            );

            RequestManager.enqueueRequest(context, messageBuilder.build());
        }
    }

    @Override
    public String toString() {
        // Prefixes the superclass description with this class name.
        return "SilenceNotificationRuleMapper{} " + super.toString();
    }
}
