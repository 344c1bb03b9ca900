package com.galteria.communication.bluetooth;

import com.galteria.communication.messages.Message;

/**
 * What the owner of a {@link BluetoothConnection} hears from it: state changes and the bytes read
 * and written come on the main thread through the {@link BluetoothStatusHandler}.
 */
public interface BluetoothMessageListener {

    /** The connection state changed: 0 not connected, 1 connecting, 3 connected. */
    void connectionChanged(int state);

    /** These bytes went out on the link. */
    void wroteBytes(byte[] bytes);

    /** These bytes came in on the link: a piece of the stream, not a whole frame. */
    void readBytes(byte[] bytes);

    /** A whole message; the handler never calls it, the owner frames the bytes it reads itself. */
    void messageReceived(Message message);
}
