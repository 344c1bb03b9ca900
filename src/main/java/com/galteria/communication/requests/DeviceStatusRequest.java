package com.galteria.communication.requests;

import com.galteria.communication.messages.MessagePayload;

/**
 * Asks the watch to report its device status (battery level, charging) now. It carries nothing
 * else; the answer comes back as a DeviceStatus record.
 */
public class DeviceStatusRequest extends MessagePayload {

    private static final long serialVersionUID = 1L;

    public DeviceStatusRequest() {
    }
}
