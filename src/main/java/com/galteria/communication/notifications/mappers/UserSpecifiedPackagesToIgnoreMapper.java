package com.galteria.communication.notifications.mappers;

import android.content.ContentResolver;

import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;
import com.galteria.olios.model.record.SerializedRecord;

import java.util.Collection;

/**
 * Hides the notifications of the packages the user turned off: the collection of package names
 * stored as the user record "packages-to-ignore". With no such record no package is hidden.
 */
public class UserSpecifiedPackagesToIgnoreMapper implements AssistantMapper {

    static final String TYPE_NAME = "packages-to-ignore";

    private ContentResolver contentResolver;

    public UserSpecifiedPackagesToIgnoreMapper(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    @Override
    public void map(StreamItemBuilder builder, AndroidSBNContent content) {
        Object packagesToIgnore = SerializedRecord.objectForType(TYPE_NAME, null, contentResolver);
        if (packagesToIgnore instanceof Collection
                && ((Collection<?>) packagesToIgnore).contains(content.getPackageName())) {
            builder.setDisplayType(StreamItem.DisplayType.NONE)
                    .setVibrationType(StreamItem.VibrationType.NONE);
        }
    }
}
