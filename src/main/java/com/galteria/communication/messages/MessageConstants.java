package com.galteria.communication.messages;

/**
 * Sizes of the frame that carries one serialised {@link Message} on the Bluetooth link:
 * [1 byte version][4-byte big-endian body length][body].
 */
public final class MessageConstants {

    /** Bytes of the frame version. */
    public static final Integer MESSAGE_VERSION_SIZE = 1;

    /** Bytes of the body length that follows the version. */
    public static final Integer MESSAGE_LENGTH_INFO_SIZE = 4;

    /** Bytes in front of the body: version and length. */
    public static final Integer MESSAGE_PREQUEL_SIZE = MESSAGE_VERSION_SIZE + MESSAGE_LENGTH_INFO_SIZE;

    private MessageConstants() {
    }
}
