package com.galteria.communication.messages.olio_updates;

import com.galteria.communication.messages.MessagePayload;

/**
 * Tells the watch to show its sample (demo) data. It carries nothing else.
 */
public class UseSampleDataUpdate extends MessagePayload {

    private static final long serialVersionUID = 1L;

    public UseSampleDataUpdate() {
    }
}
