package com.galteria.communication.notifications.new_notifications.RemoteActions;

import com.galteria.communication.messages.MessagePayload;

/**
 * A maintenance command that the phone sends and the watch carries out on receipt, alone or as
 * part of a {@link RemoteActionBatch}.
 */
public abstract class RemoteAction extends MessagePayload {

    private static final long serialVersionUID = 1L;
}
