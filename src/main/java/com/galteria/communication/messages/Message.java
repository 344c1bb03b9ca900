/*
 * Holds an action, source, destination and payload, and converts them to and from an Android
 * Parcel. writeToParcel and CREATOR.createFromParcel must agree on one order: action name, source,
 * destination, then a 0/1 flag and, when the flag is 1, the payload's serialised form. equals and
 * hashCode cover all four fields.
 */
package com.galteria.communication.messages;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

/**
 * One unit of phone-watch traffic: what to do with the payload, where it comes from ("phone",
 * "watch") and where it goes. Java-serialised whole on the link; a Parcelable intent extra inside
 * the app.
 */
public class Message implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    public enum Action {
        CREATE_OR_UPDATE,
        DELETE
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
     * shifts every later field.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            Message message = new Message();
            String action = in.readString();
            // A null string restores a null action; any other string must be an Action name, or
            // valueOf throws IllegalArgumentException.
            message.action = action == null ? null : Action.valueOf(action);
            message.source = in.readString();
            message.destination = in.readString();
            // A flag of 1 means a payload follows, and MessagePayload.unpackParcel reads it; any
            // other value leaves payload null.
            message.payload = in.readInt() == 1 ? MessagePayload.unpackParcel(in) : null;
            return message;
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    private Action action;
    private String source;
    private String destination;
    private MessagePayload payload;

    public Message() {
    }

    public Message(Action action, String source, String destination, MessagePayload payload) {
        this.action = action;
        this.source = source;
        this.destination = destination;
        this.payload = payload;
    }

    public Action getAction() {
        return action;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public MessagePayload getPayload() {
        return payload;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action == null ? null : action.name());
        dest.writeString(source);
        dest.writeString(destination);
        // For a null payload only the 0 flag is written, and nothing follows it.
        dest.writeInt(payload == null ? 0 : 1);
        if (payload != null) {
            payload.writeToParcel(dest, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Message)) {
            return false;
        }
        Message other = (Message) obj;
        // Enum actions compare by identity, Objects.equals treats two nulls as equal, and payloads
        // use their own equals, which requires the same class.
        return action == other.action && Objects.equals(source, other.source)
                && Objects.equals(destination, other.destination) && Objects.equals(payload, other.payload);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, source, destination, payload);
    }

    @Override
    public String toString() {
        return "Message{action=" + action + ", source=" + source + ", destination=" + destination
                + ", payload=" + (payload == null ? null : payload.getClass().getSimpleName()) + "}";
    }
}
