package com.galteria.communication.notifications.mappers;

import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;

/**
 * Silences notifications posted more than ten minutes ago. They still reach the watch, but
 * resending the phone's notifications (after a reconnect, or when an old one is updated) does not
 * make the watch buzz or open them again.
 */
public class IgnoreOldNotificationsMapper implements AssistantMapper {

    static final long OLD_NOTIFICATION_AGE = 10 * 60 * 1000;

    public IgnoreOldNotificationsMapper() {
    }

    @Override
    public void map(StreamItemBuilder builder, AndroidSBNContent content) {
        if (builder.build().getDisplayType() != StreamItem.DisplayType.NONE
                && System.currentTimeMillis() - content.getDate().getTime() > OLD_NOTIFICATION_AGE) {
            builder.setSilenced();
        }
    }
}
