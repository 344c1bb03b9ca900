/*
 * Single-method contract for handing a built Message on for delivery.
 */
package com.welderix.assist.app.detectors;

import com.galteria.communication.messages.Message;

public interface MessageBroadcastDelegate {
    void sendMessage(Message message);
}
