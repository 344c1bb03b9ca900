/*
 * Turns an Android status-bar notification snapshot into a StreamItem and sends it as a message
 * from "phone" to "watch" through the caller's MessageBroadcastDelegate. The constructor builds a
 * fixed list of mappers, two group-notification mappers, and an ActiveRuleMonitor whose callback
 * swaps in a list of rule-driven mappers. register() and unregister() start and stop those rule
 * updates. processSBNContent drops anything older than a day, runs the fixed mappers and then the
 * rule mappers on one shared builder, and asks the group mappers whether to skip the item and
 * which action to send.
 */
package com.welderix.assist.app.detectors.status_bar_detectors.Notifications;

import android.content.ContentResolver;
import android.content.Context;

import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.NotificationFilters;
import com.galteria.communication.notifications.mappers.AndroidGroupNotificationsToDeleteMapper;
import com.galteria.communication.notifications.mappers.AndroidGroupNotificationsToIgnoreMapper;
import com.galteria.communication.notifications.mappers.AssistantMapper;
import com.galteria.communication.notifications.mappers.CategoriesToIgnoreMapper;
import com.galteria.communication.notifications.mappers.DefaultPackagesToIgnoreMapper;
import com.galteria.communication.notifications.mappers.DisplaySettingsApplicationMapper;
import com.galteria.communication.notifications.mappers.DisplaySettingsCategoriesMapper;
import com.galteria.communication.notifications.mappers.DoNotDisturbMapper;
import com.galteria.communication.notifications.mappers.IgnoreOldNotificationsMapper;
import com.galteria.communication.notifications.mappers.RemindMeLaterMapper;
import com.galteria.communication.notifications.mappers.UserSpecifiedPackagesToIgnoreMapper;
import com.galteria.communication.notifications.mappers.rule.ActiveRuleMonitor;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;
import com.galteria.util.ALog;
import com.welderix.assist.app.detectors.MessageBroadcastDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class NotificationToStreamItemMapper {

    /**
     * Delivers the active rule mappers through activeMappersUpdate; it only runs between
     * register() and unregister().
     */
    private ActiveRuleMonitor ruleMonitor;

    /**
     * Applied in list order to every notification young enough to process, all writing into the
     * same builder.
     */
    private List<AssistantMapper> mappers;
    /**
     * Null until the rule monitor first reports, or whenever it reports null; in that case only
     * the fixed mappers run.
     */
    private List<AssistantMapper> dynamicMappers = null;
    private AndroidGroupNotificationsToDeleteMapper androidGroupNotificationsToDeleteMapper;
    private AndroidGroupNotificationsToIgnoreMapper androidGroupNotificationsToIgnoreMapper;



    public NotificationToStreamItemMapper(Context context, ContentResolver contentResolver) {
        mappers = Arrays.asList(
                new DisplaySettingsApplicationMapper(contentResolver),
                new DisplaySettingsCategoriesMapper(contentResolver),
                new DisplaySettingsApplicationMapper(contentResolver),
                new DefaultPackagesToIgnoreMapper(contentResolver),
                new CategoriesToIgnoreMapper(contentResolver),
                new UserSpecifiedPackagesToIgnoreMapper(contentResolver),
                new IgnoreOldNotificationsMapper(),
                new DoNotDisturbMapper(contentResolver),
                new RemindMeLaterMapper(contentResolver)
        );
        androidGroupNotificationsToDeleteMapper = new AndroidGroupNotificationsToDeleteMapper(contentResolver);
        androidGroupNotificationsToIgnoreMapper = new AndroidGroupNotificationsToIgnoreMapper(contentResolver);

        // The anonymous subclass writes straight into this instance's dynamicMappers, so each
        // update replaces the whole previous rule list.
        ruleMonitor = new ActiveRuleMonitor(contentResolver, context) {
            @Override
            public void activeMappersUpdate(ArrayList<AssistantMapper> activeRuleMappers) {
                if (activeRuleMappers != null) {
                    ALog.d("NotificationToStreamItemMapper: Received active rules");
                    for (AssistantMapper mapper : activeRuleMappers) {
                        ALog.d("mapper: %s value: %s ", mapper.getClass().getSimpleName(), mapper.toString());
                    }
                }
                // Assigned even when null, so an empty report clears the earlier rules rather than
                // keeping them.
                dynamicMappers = activeRuleMappers;

            }
        };
    }

    public void register() {
        ruleMonitor.register();
    }

    public void unregister() {
        ruleMonitor.unregister();
    }


    public void processSBNContent(AndroidSBNContent androidSBNContent, MessageBroadcastDelegate delegate) {
        StreamItemBuilder notificationBuilder = new StreamItemBuilder();
        // The cutoff is 24 * 60 * 60 * 1000 = 86,400,000 ms before now: a notification dated 25
        // hours ago is strictly older and produces no message, while one exactly at the cutoff is
        // still processed.
        if ((Calendar.getInstance().getTime().getTime() - (24 * 60 * 60 * 1000)) > androidSBNContent.getDate().getTime()) {
            //notification is too old don't mess with it
        } else {
            // Package name and date go onto the builder before any mapper runs.
            notificationBuilder.setPackageName(androidSBNContent.getPackageName());
            notificationBuilder.setDateCreated(androidSBNContent.getDate());


            //map notifications adding the data from the android notification to the visible and non visible fields
            for (AssistantMapper mapper : mappers) {
                mapper.map(notificationBuilder, androidSBNContent);
            }
            // Rule mappers run after the fixed list, so any builder field they set is the last
            // value written.
            if (dynamicMappers != null) {
                for (AssistantMapper mapper : dynamicMappers) {
                    mapper.map(notificationBuilder, androidSBNContent);
                }
            }

            //if we don't ignore this send it to the watch
            boolean shouldIgnore = androidGroupNotificationsToIgnoreMapper.shouldIgnoreGroupNotification(androidSBNContent,
                    notificationBuilder);
            // An ignored notification sends nothing at all.
            if (!shouldIgnore) {
                // CREATE_OR_UPDATE is the default; the delete mapper may return a different action
                // for group notifications.
                Message.Action action = androidGroupNotificationsToDeleteMapper.getAction(androidSBNContent, notificationBuilder,
                        Message.Action.CREATE_OR_UPDATE);
                // Built only after both group mappers have looked at the builder, because both
                // take it as input.
                StreamItem notification = notificationBuilder.build();
                Message notificationToSend;

                // The category comes from the built item, so it reflects what the mappers set;
                // incoming calls send the raw AndroidSBNContent as payload instead of the
                // StreamItem.
                if (notification.getNotificationCategory() == NotificationFilters.Category.INCOMING_CALL) {
                    notificationToSend = new MessageBuilder()
                            .setSource("phone")
                            .setDestination("watch")
                            .setPayload(androidSBNContent)
                            .setAction(action)
                            .build();
                    delegate.sendMessage(notificationToSend);
                } else {

                    // Every other category sends the mapped StreamItem with the same source,
                    // destination and action.
                    notificationToSend = new MessageBuilder()
                            .setAction(action)
                            .setDestination("watch")
                            .setPayload(notification)
                            .setSource("phone")
                            .build();
                    delegate.sendMessage(notificationToSend);
                }
            }
        }
    }

}
