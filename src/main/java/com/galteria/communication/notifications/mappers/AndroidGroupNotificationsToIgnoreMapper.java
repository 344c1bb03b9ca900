package com.galteria.communication.notifications.mappers;

import android.content.ContentResolver;

import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;

/**
 * Decides which notifications of an Android notification group are not sent at all: the group
 * summary, whose messages also arrive as the group's own notifications and would show twice.
 */
public class AndroidGroupNotificationsToIgnoreMapper {

    public AndroidGroupNotificationsToIgnoreMapper(ContentResolver contentResolver) {
    }

    public boolean shouldIgnoreGroupNotification(AndroidSBNContent content, StreamItemBuilder builder) {
        return content.isGroupNotification();
    }
}
