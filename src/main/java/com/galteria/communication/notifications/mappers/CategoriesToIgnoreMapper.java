package com.galteria.communication.notifications.mappers;

import android.content.ContentResolver;

import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;
import com.galteria.data.object.assistant.CategoriesToIgnore;

/**
 * Hides the items whose category the user switched off (the stored CategoriesToIgnore, read for
 * every notification so that a change applies at once).
 */
public class CategoriesToIgnoreMapper implements AssistantMapper {

    private ContentResolver contentResolver;

    public CategoriesToIgnoreMapper(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    @Override
    public void map(StreamItemBuilder builder, AndroidSBNContent content) {
        CategoriesToIgnore categoriesToIgnore = CategoriesToIgnore.get(contentResolver);
        if (categoriesToIgnore.getCategoriesToIgnore().contains(builder.build().getNotificationCategory())) {
            builder.setDisplayType(StreamItem.DisplayType.NONE)
                    .setVibrationType(StreamItem.VibrationType.NONE);
        }
    }
}
