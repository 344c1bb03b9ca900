package com.galteria.communication.messages.olio_updates;

import com.galteria.communication.messages.MessagePayload;

/**
 * Turns the watch's UI on or off; the phone turns it on when the assistant setup is finished.
 */
public class WatchUIEnable extends MessagePayload {

    private static final long serialVersionUID = 1L;

    private boolean enabled;

    public WatchUIEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && enabled == ((WatchUIEnable) obj).enabled;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (enabled ? 1 : 0);
    }

    @Override
    public String toString() {
        return "WatchUIEnable{enabled=" + enabled + "}";
    }
}
