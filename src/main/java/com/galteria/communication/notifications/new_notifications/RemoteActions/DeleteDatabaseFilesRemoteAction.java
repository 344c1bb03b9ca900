package com.galteria.communication.notifications.new_notifications.RemoteActions;

/**
 * Deletes the watch's database files, which resets its data.
 */
public class DeleteDatabaseFilesRemoteAction extends RemoteAction {

    private static final long serialVersionUID = 1L;

    public DeleteDatabaseFilesRemoteAction() {
    }
}
