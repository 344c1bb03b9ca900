package com.galteria.data.object.unit.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Loader;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galteria.olios.model.record.SerializedRecord;

/**
 * Loads the stored {@link TimeZones} when started and again whenever the time-zones record
 * changes, for as long as it is started. It is used without a LoaderManager: register a listener,
 * then startLoading(); stopLoading() stops watching.
 */
public class TimeZonesLoader extends Loader<TimeZones> {

    private final ContentResolver contentResolver;
    private ContentObserver observer;

    public TimeZonesLoader(Context context) {
        super(context);
        contentResolver = context.getContentResolver();
    }

    @Override
    protected void onStartLoading() {
        if (observer == null) {
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    onChange(selfChange, null);
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    if (isTimeZonesChange(uri)) {
                        onContentChanged();
                    }
                }
            };
            contentResolver.registerContentObserver(new SerializedRecord().tableUri(), true, observer);
        }
        forceLoad();
    }

    @Override
    protected void onForceLoad() {
        deliverResult(TimeZones.get(contentResolver));
    }

    @Override
    protected void onStopLoading() {
        if (observer != null) {
            contentResolver.unregisterContentObserver(observer);
            observer = null;
        }
    }

    @Override
    protected void onReset() {
        onStopLoading();
    }

    /**
     * A change of a row that is still there counts when the row is the time-zones record; a
     * change that names no row, or a row that is gone (deleted), counts too.
     */
    private boolean isTimeZonesChange(Uri uri) {
        if (uri == null) {
            return true;
        }
        SerializedRecord record = SerializedRecord.recordForUri(uri, contentResolver);
        return record == null || TimeZones.TYPE_NAME.equals(record.getTypeName());
    }
}
