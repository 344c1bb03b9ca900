/*
 * Collects a message's four parts through chained setters and passes them to the Message
 * constructor in build. Action, source and destination start as CREATE_OR_UPDATE, "phone" and
 * "watch", and payload starts as null.
 */
package com.galteria.communication.messages;

/**
 * Builds a {@link Message}. Unset parts default to an update sent from the phone to the watch.
 */
public class MessageBuilder {

    private Message.Action action = Message.Action.CREATE_OR_UPDATE;
    private String source = "phone";
    private String destination = "watch";
    private MessagePayload payload;

    public MessageBuilder setAction(Message.Action action) {
        this.action = action;
        return this;
    }

    public MessageBuilder setSource(String source) {
        this.source = source;
        return this;
    }

    public MessageBuilder setDestination(String destination) {
        this.destination = destination;
        return this;
    }

    public MessageBuilder setPayload(MessagePayload payload) {
        this.payload = payload;
        return this;
    }

    /**
     * Each call makes a new Message from the current fields, so one builder can produce several
     * messages.
     */
    public Message build() {
        return new Message(action, source, destination, payload);
    }
}
