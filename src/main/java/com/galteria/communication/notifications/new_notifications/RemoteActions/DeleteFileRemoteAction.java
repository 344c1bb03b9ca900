/*
 * Holds a file path and a reboot flag for one delete command; equality and hash combine the
 * inherited result with both fields, so two commands that differ only in the flag are distinct.
 */
package com.galteria.communication.notifications.new_notifications.RemoteActions;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Deletes one file on the watch, and reboots the watch afterwards if asked to.
 */
public class DeleteFileRemoteAction extends RemoteAction {

    private static final long serialVersionUID = 1L;

    private String filePath;
    private boolean rebootAfterDelete;

    public DeleteFileRemoteAction(String filePath, boolean rebootAfterDelete) {
        this.filePath = filePath;
        this.rebootAfterDelete = rebootAfterDelete;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isRebootAfterDelete() {
        return rebootAfterDelete;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast runs only after the inherited equals has passed; EqualsBuilder then compares
        // the path null-safely and the flag by value.
        DeleteFileRemoteAction other = (DeleteFileRemoteAction) obj;
        return new EqualsBuilder()
                .append(filePath, other.filePath)
                .append(rebootAfterDelete, other.rebootAfterDelete)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal commands hash alike.
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(filePath).append(rebootAfterDelete).toHashCode();
    }

    @Override
    public String toString() {
        return "DeleteFileRemoteAction{filePath=" + filePath + ", rebootAfterDelete=" + rebootAfterDelete + "}";
    }
}
