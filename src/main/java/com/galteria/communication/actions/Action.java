package com.galteria.communication.actions;

import com.galteria.communication.messages.MessagePayload;

/**
 * A command the user gives on the watch that the phone carries out: an Android component action,
 * a web request or a media command. Actions are Serializable payloads and travel in intents as
 * Serializable extras.
 */
public abstract class Action extends MessagePayload {

    private static final long serialVersionUID = 1L;
}
