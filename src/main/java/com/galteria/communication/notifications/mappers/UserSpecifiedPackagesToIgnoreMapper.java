package com.galteria.communication.notifications.mappers;

import android.content.ContentResolver;

import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;

/**
 * The mapper for the packages the user turned off. Nothing here stores such a list, so it hides no
 * notification.
 */
public class UserSpecifiedPackagesToIgnoreMapper implements AssistantMapper {

    public UserSpecifiedPackagesToIgnoreMapper(ContentResolver contentResolver) {
    }

    @Override
    public void map(StreamItemBuilder builder, AndroidSBNContent content) {
    }
}
