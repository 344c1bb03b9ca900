package com.galteria.communication.notifications;

import com.galteria.communication.notifications.new_notifications.StreamItem;

import java.util.Date;

/**
 * What a stream database needs of an item to store or update its row: id, timing, presentation,
 * origin and category.
 */
public interface DatabaseInsertable {

    String getNotificationId();

    StreamItem.VibrationType getVibrationType();

    int getPriority();

    StreamItem.DisplayType getDisplayType();

    Date getDateCreated();

    String getPackage();

    NotificationFilters.Category getNotificationCategory();
}
