package com.galteria.olios.model.loaders;

import android.support.v4.app.FragmentActivity;

/**
 * Fluent set-up of a loader over a per-watch record of the SerializedRecord table, keyed by the
 * watch's unit id: it delivers the stored object of the type and key to the updater when
 * registered and again after every change, or the creator's default when none is stored.
 */
public class UnitLoaderConfig<T> {

    private String mType;
    private String mKey;
    private int mLoaderId;
    private FragmentActivity mActivity;
    private OnUpdate<T> mUpdater;
    private DataCreator<T> mCreator;

    public UnitLoaderConfig() {
    }

    public UnitLoaderConfig<T> type(String type) {
        mType = type;
        return this;
    }

    /** The unit id (the watch's Bluetooth address). */
    public UnitLoaderConfig<T> key(String key) {
        mKey = key;
        return this;
    }

    /** The id in the activity's LoaderManager; distinct per loader of the activity. */
    public UnitLoaderConfig<T> loaderId(int loaderId) {
        mLoaderId = loaderId;
        return this;
    }

    public UnitLoaderConfig<T> activity(FragmentActivity activity) {
        mActivity = activity;
        return this;
    }

    public UnitLoaderConfig<T> updater(OnUpdate<T> updater) {
        mUpdater = updater;
        return this;
    }

    public UnitLoaderConfig<T> creator(DataCreator<T> creator) {
        mCreator = creator;
        return this;
    }

    /** Starts the loader; must be called on the main thread. */
    public void register() {
        SerializedRecordLoader.register(mActivity, mLoaderId, mType, mKey, mUpdater, mCreator);
    }
}
