package com.galteria.communication.notifications.mappers;

import android.content.ContentResolver;

import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;
import com.galteria.data.object.assistant.ActiveRemindMeLater;

/**
 * Keeps a notification that a rule already set aside for a reminder out of the way: while an
 * ActiveRemindMeLater exists for the item's id, updates of it go silently to the later stream.
 */
public class RemindMeLaterMapper implements AssistantMapper {

    private ContentResolver contentResolver;

    public RemindMeLaterMapper(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    @Override
    public void map(StreamItemBuilder builder, AndroidSBNContent content) {
        StreamItem item = builder.build();
        if (item.getDisplayType() == StreamItem.DisplayType.NONE) {
            return;
        }
        for (ActiveRemindMeLater remindMeLater : ActiveRemindMeLater.activeRemindMeLaters(contentResolver)) {
            if (item.getNotificationId().equals(remindMeLater.getNotificationId())) {
                builder.setSilenced().setStreamType(StreamItem.StreamType.LATER);
                return;
            }
        }
    }
}
