/*
 * Reads the stored DoNotDisturb record each time an item is mapped and silences the builder when
 * that record exists and reports itself enabled; items whose display type is already NONE are
 * skipped before the store is read.
 */
package com.galteria.communication.notifications.mappers;

import android.content.ContentResolver;

import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;
import com.galteria.olios.model.record.SerializedRecord;
import com.galteria.state.DoNotDisturb;

/**
 * Silences every item while the watch's do-not-disturb is on (the DoNotDisturb record the watch
 * syncs; none stored means off).
 */
public class DoNotDisturbMapper implements AssistantMapper {

    private ContentResolver contentResolver;

    public DoNotDisturbMapper(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    @Override
    public void map(StreamItemBuilder builder, AndroidSBNContent content) {
        // Hidden items return here, so no record lookup is made for them.
        if (builder.build().getDisplayType() == StreamItem.DisplayType.NONE) {
            return;
        }
        Object doNotDisturb = SerializedRecord.objectForType(new DoNotDisturb().typeName(), null,
                contentResolver);
        // A null result or an object of another type fails the instanceof test and counts as off.
        if (doNotDisturb instanceof DoNotDisturb && ((DoNotDisturb) doNotDisturb).isEnabled()) {
            builder.setSilenced();
        }
    }
}
