package com.galteria.communication.notifications.mappers;

import android.content.ContentResolver;

import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;

/**
 * Sets how the item shows and buzzes on the watch from its category: calls, alarms and timers
 * open their detail and keep vibrating; music, navigation and the stopwatch, which update all the
 * time, show without opening or vibrating; everything else opens its detail and vibrates once.
 */
public class DisplaySettingsCategoriesMapper implements AssistantMapper {

    /**
     * The category settings are built in, so the resolver is not read.
     */
    public DisplaySettingsCategoriesMapper(ContentResolver contentResolver) {
    }

    @Override
    public void map(StreamItemBuilder builder, AndroidSBNContent content) {
        switch (builder.build().getNotificationCategory()) {
            case INCOMING_CALL:
            case ALARM:
            case TIMER:
                builder.setDisplayType(StreamItem.DisplayType.LAUNCH_DETAIL)
                        .setVibrationType(StreamItem.VibrationType.REPEAT);
                break;
            case MUSIC:
            case NAVIGATION:
            case STOPWATCH:
                builder.setDisplayType(StreamItem.DisplayType.LAUNCH_NONE)
                        .setVibrationType(StreamItem.VibrationType.NONE);
                break;
            default:
                builder.setDisplayType(StreamItem.DisplayType.LAUNCH_DETAIL)
                        .setVibrationType(StreamItem.VibrationType.ONCE);
                break;
        }
    }
}
