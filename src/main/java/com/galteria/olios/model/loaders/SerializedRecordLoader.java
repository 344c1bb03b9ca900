package com.galteria.olios.model.loaders;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.galteria.olios.model.record.SerializedRecord;

/**
 * Loads the stored object of one type and key from the SerializedRecord table, and loads it again
 * whenever that table changes.
 */
class SerializedRecordLoader<T> extends AsyncTaskLoader<T> {

    private final String mTypeName;
    private final String mKey;
    private T mData;
    private ForceLoadContentObserver mObserver;

    SerializedRecordLoader(Context context, String typeName, String key) {
        super(context);
        mTypeName = typeName;
        mKey = key;
    }

    /**
     * Starts (or re-attaches to) the loader under loaderId in the activity's LoaderManager. Each
     * load delivers the stored object to the updater, or creator.create() when none is stored (null
     * without a creator). Must be called on the main thread.
     */
    static <T> void register(final FragmentActivity activity, int loaderId, final String typeName, final String key,
                             final OnUpdate<T> updater, final DataCreator<T> creator) {
        activity.getSupportLoaderManager().initLoader(loaderId, null, new LoaderManager.LoaderCallbacks<T>() {
            @Override
            public Loader<T> onCreateLoader(int id, Bundle args) {
                return new SerializedRecordLoader<>(activity, typeName, key);
            }

            @Override
            public void onLoadFinished(Loader<T> loader, T data) {
                if (data == null && creator != null) {
                    data = creator.create();
                }
                if (updater != null) {
                    updater.onUpdate(data);
                }
            }

            @Override
            public void onLoaderReset(Loader<T> loader) {
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public T loadInBackground() {
        return (T) SerializedRecord.objectForType(mTypeName, mKey, getContext().getContentResolver());
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            return;
        }
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mObserver == null) {
            mObserver = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(new SerializedRecord().tableUri(), true, mObserver);
        }
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        mData = null;
        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }
}
