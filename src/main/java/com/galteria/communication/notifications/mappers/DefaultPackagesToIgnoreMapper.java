package com.galteria.communication.notifications.mappers;

import android.content.ContentResolver;

import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Hides the notifications of the system packages that only report on the phone itself (system UI,
 * downloads, store updates, services, settings, Bluetooth).
 */
public class DefaultPackagesToIgnoreMapper implements AssistantMapper {

    private static final Set<String> DEFAULT_PACKAGES_TO_IGNORE = new HashSet<>(Arrays.asList(
            "android",
            "com.android.systemui",
            "com.android.providers.downloads",
            "com.android.vending",
            "com.google.android.gms",
            "com.android.settings",
            "com.android.bluetooth"
    ));

    /**
     * The list is built in, so the resolver is not read.
     */
    public DefaultPackagesToIgnoreMapper(ContentResolver contentResolver) {
    }

    @Override
    public void map(StreamItemBuilder builder, AndroidSBNContent content) {
        if (DEFAULT_PACKAGES_TO_IGNORE.contains(content.getPackageName())) {
            builder.setDisplayType(StreamItem.DisplayType.NONE)
                    .setVibrationType(StreamItem.VibrationType.NONE);
        }
    }
}
