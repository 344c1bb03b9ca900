/*
 * A command with no fields of its own; what it sends is its type plus what RemoteAction inherits.
 */
package com.galteria.communication.notifications.new_notifications.RemoteActions;

/**
 * Reboots the watch.
 */
public class RebootDeviceRemoteAction extends RemoteAction {

    private static final long serialVersionUID = 1L;

    public RebootDeviceRemoteAction() {
    }
}
