package com.welderix.assist.bluetooth;

/**
 * Interface of available bluetooth commands
 */
public interface BluetoothCommand {

    /**
     * Start a media session, ie send open music app command to phone.
     */
    int MEDIA_START = 1;

    /**
     * Stop media session, ie close music app.
     */
    int MEDIA_STOP = 2;

    /**
     * Reset a media session, ie check if music app runs as a service.
     */
    int MEDIA_RESET = 3;

    /**
     * Send 'next' media session command to phone.
     */
    int MEDIA_NEXT = 4;

    /**
     * Send 'previous' media session command to phone.
     */
    int MEDIA_PREV = 5;

    /**
     * Send 'volume up' media session command to phone.
     */
    int MEDIA_VOL_UP = 6;

    /**
     * Send 'volume down' media session command to phone.
     */
    int MEDIA_VOL_DOWN = 7;

    /**
     * Set external media session.
     */
    int MEDIA_EXTERNAL = 8;

    /**
     * Set intenal (Assist's) media session.
     */
    int MEDIA_INTERNAL = 9;

    /**
     * Dismiss a notification
     */
    int NOTIFICATION_REMOVE = 10;

}
