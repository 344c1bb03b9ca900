/*
 * Packs an ordered array of RemoteAction commands and a stop-on-fail flag into one payload, filled
 * by its setters or through RemoteActionBatchBuilder; equality and hash cover both fields plus the
 * inherited ones.
 */
package com.galteria.communication.notifications.new_notifications.RemoteActions;

import com.galteria.communication.messages.MessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.Arrays;

/**
 * Remote actions that the watch carries out one after another, in order. With stopOnFail set the
 * watch stops at the first action that fails.
 */
public class RemoteActionBatch extends MessagePayload {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty array, so a batch built without actions holds none rather than null; the
     * setter can still store null.
     */
    private RemoteAction[] remoteActions = new RemoteAction[0];
    private boolean stopOnFail;

    public RemoteActionBatch() {
    }

    public void setRemoteActions(RemoteAction[] remoteActions) {
        this.remoteActions = remoteActions;
    }

    public void setStopOnFail(boolean stopOnFail) {
        this.stopOnFail = stopOnFail;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        RemoteActionBatch other = (RemoteActionBatch) obj;
        // EqualsBuilder compares arrays element by element, so batches holding equal actions in
        // the same order match, and the same actions in another order do not.
        return new EqualsBuilder()
                .append(remoteActions, other.remoteActions)
                .append(stopOnFail, other.stopOnFail)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(remoteActions).append(stopOnFail).toHashCode();
    }

    @Override
    public String toString() {
        return "RemoteActionBatch{remoteActions=" + Arrays.toString(remoteActions) + ", stopOnFail=" + stopOnFail + "}";
    }
}
