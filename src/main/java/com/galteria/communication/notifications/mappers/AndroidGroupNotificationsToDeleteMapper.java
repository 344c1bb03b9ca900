package com.galteria.communication.notifications.mappers;

import android.content.ContentResolver;

import com.galteria.communication.messages.Message;
import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;

/**
 * Decides whether a notification that is sent updates its item on the watch or removes it. An
 * item the mappers hid is sent as a delete: the watch shows nothing for it and drops the copy it
 * may hold from before the notification was hidden (an update, or a package or category turned
 * off since).
 */
public class AndroidGroupNotificationsToDeleteMapper {

    public AndroidGroupNotificationsToDeleteMapper(ContentResolver contentResolver) {
    }

    public Message.Action getAction(AndroidSBNContent content, StreamItemBuilder builder, Message.Action defaultAction) {
        if (builder.build().getDisplayType() == StreamItem.DisplayType.NONE) {
            return Message.Action.DELETE;
        }
        return defaultAction;
    }
}
