/*
 * Wraps one RemoteActionBatch created up front: each setter writes straight into it and build
 * returns that same instance, so setter calls made after build still change the batch already
 * returned.
 */
package com.galteria.communication.notifications.new_notifications.RemoteActions;

/**
 * Fluent setters over a single {@link RemoteActionBatch}.
 */
public class RemoteActionBatchBuilder {

    private final RemoteActionBatch mRemoteActionBatch;

    /**
     * Private; instances come only from aRemoteActionsBatch.
     */
    private RemoteActionBatchBuilder() {
        mRemoteActionBatch = new RemoteActionBatch();
    }

    public static RemoteActionBatchBuilder aRemoteActionsBatch() {
        return new RemoteActionBatchBuilder();
    }

    public RemoteActionBatchBuilder setRemoteActions(RemoteAction[] remoteActions) {
        mRemoteActionBatch.setRemoteActions(remoteActions);
        return this;
    }

    public RemoteActionBatchBuilder setStopOnFail(boolean stopOnFail) {
        mRemoteActionBatch.setStopOnFail(stopOnFail);
        return this;
    }

    public RemoteActionBatch build() {
        return mRemoteActionBatch;
    }
}
