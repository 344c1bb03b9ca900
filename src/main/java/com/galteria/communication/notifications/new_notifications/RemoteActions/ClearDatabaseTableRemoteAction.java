/*
 * Carries the name of one table to clear, and compares, hashes and prints actions by that name on
 * top of what RemoteAction inherits.
 */
package com.galteria.communication.notifications.new_notifications.RemoteActions;

/**
 * Deletes every row of one table of the watch's record store.
 */
public class ClearDatabaseTableRemoteAction extends RemoteAction {

    private static final long serialVersionUID = 1L;

    private String tableName;

    public ClearDatabaseTableRemoteAction(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // Two actions with null names count as equal, which agrees with hashCode using 0 for a
        // null name.
        String other = ((ClearDatabaseTableRemoteAction) obj).tableName;
        return tableName == null ? other == null : tableName.equals(other);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (tableName == null ? 0 : tableName.hashCode());
    }

    @Override
    public String toString() {
        return "ClearDatabaseTableRemoteAction{tableName=" + tableName + "}";
    }
}
