package com.galteria.olios.model.loaders;

import android.support.v4.app.FragmentActivity;

/**
 * Fluent set-up of a loader over a per-user record (no key) of the SerializedRecord table: it
 * delivers the stored object of the type to the updater when registered and again after every
 * change, or the creator's default when none is stored.
 */
public class UserLoaderConfig<T> {

    private String mType;
    private int mLoaderId;
    private FragmentActivity mActivity;
    private OnUpdate<T> mUpdater;
    private DataCreator<T> mCreator;

    public UserLoaderConfig() {
    }

    public UserLoaderConfig<T> type(String type) {
        mType = type;
        return this;
    }

    /** The id in the activity's LoaderManager; distinct per loader of the activity. */
    public UserLoaderConfig<T> loaderId(int loaderId) {
        mLoaderId = loaderId;
        return this;
    }

    public UserLoaderConfig<T> activity(FragmentActivity activity) {
        mActivity = activity;
        return this;
    }

    public UserLoaderConfig<T> updater(OnUpdate<T> updater) {
        mUpdater = updater;
        return this;
    }

    public UserLoaderConfig<T> creator(DataCreator<T> creator) {
        mCreator = creator;
        return this;
    }

    /** Starts the loader; must be called on the main thread. */
    public void register() {
        SerializedRecordLoader.register(mActivity, mLoaderId, mType, null, mUpdater, mCreator);
    }
}
