package com.galteria.data.object.unit.ui;

import android.content.Context;
import android.net.Uri;

import com.galteria.olios.model.loaders.TableLoader;
import com.galteria.olios.model.record.SerializedRecord;

/**
 * Loads the stored {@link TimeZones} when started and again whenever the time-zones record
 * changes, for as long as it is started. It is used without a LoaderManager: register a listener,
 * then startLoading(); stopLoading() stops watching.
 */
public class TimeZonesLoader extends TableLoader<TimeZones> {

    public TimeZonesLoader(Context context) {
        super(context, new SerializedRecord().tableUri());
    }

    @Override
    protected TimeZones load() {
        return TimeZones.get(getContext().getContentResolver());
    }

    /**
     * A change of a row that is still there counts when the row is the time-zones record; a
     * change that names no row, or a row that is gone (deleted), counts too.
     */
    @Override
    protected boolean isChange(Uri uri) {
        if (uri == null) {
            return true;
        }
        SerializedRecord record = SerializedRecord.recordForUri(uri, getContext().getContentResolver());
        return record == null || TimeZones.TYPE_NAME.equals(record.getTypeName());
    }
}
