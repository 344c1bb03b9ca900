package com.galteria.olios.model.loaders;

import android.content.Context;
import android.content.Loader;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * Loads when started, and again on each change under a table of the record store while it is
 * started. Results are delivered on the thread that starts it or, for changes, on the main thread.
 */
public abstract class TableLoader<T> extends Loader<T> {

    private final Uri tableUri;
    private ContentObserver observer;

    protected TableLoader(Context context, Uri tableUri) {
        super(context);
        this.tableUri = tableUri;
    }

    protected abstract T load();

    /** Whether a change of the URI (null when none is named) calls for a new load: every change does here. */
    protected boolean isChange(Uri uri) {
        return true;
    }

    @Override
    protected void onStartLoading() {
        if (observer == null) {
            observer = new ContentObserver(new Handler(getContext().getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    onChange(selfChange, null);
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    if (isChange(uri)) {
                        onContentChanged();
                    }
                }
            };
            getContext().getContentResolver().registerContentObserver(tableUri, true, observer);
        }
        forceLoad();
    }

    @Override
    protected void onForceLoad() {
        deliverResult(load());
    }

    @Override
    protected void onStopLoading() {
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    @Override
    protected void onReset() {
        onStopLoading();
    }
}
