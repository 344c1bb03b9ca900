/*
 * Carries what the phone needs to dismiss one notification: a key, then package, tag and id to
 * fall back on, plus an action type string. It extends AndroidAction, so it keeps the title,
 * broadcast filter, destination and string extras. Its equality, hash and text add its own fields
 * to the inherited ones.
 */
package com.galteria.communication.actions;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Dismisses the Android notification a watch item came from: by its key where the platform has
 * keys, otherwise by package, tag and id.
 */
public class AndroidDismissAction extends AndroidAction {

    private static final long serialVersionUID = 1L;

    /**
     * A plain int, so an action built without an id holds 0.
     */
    private int notificationId;
    private String tag;
    private String packageName;
    private String notificationKey;
    private String actionType;

    public AndroidDismissAction() {
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getNotificationKey() {
        return notificationKey;
    }

    public void setNotificationKey(String notificationKey) {
        this.notificationKey = notificationKey;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    @Override
    public boolean equals(Object obj) {
        // The inherited comparison runs first, and the cast is reached only after it has accepted
        // obj; then the five own fields are compared, with a null equal to a null.
        if (!super.equals(obj)) {
            return false;
        }
        AndroidDismissAction other = (AndroidDismissAction) obj;
        return new EqualsBuilder()
                .append(notificationId, other.notificationId)
                .append(tag, other.tag)
                .append(packageName, other.packageName)
                .append(notificationKey, other.notificationKey)
                .append(actionType, other.actionType)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Starts from the inherited hash, so that actions equal under equals, which also checks
        // the inherited fields, get equal hashes.
        return new HashCodeBuilder()
                .appendSuper(super.hashCode())
                .append(notificationId)
                .append(tag)
                .append(packageName)
                .append(notificationKey)
                .append(actionType)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Appends a second braced part to the inherited text, for example
        // AndroidDismissAction{title=...}{packageName=..., tag=..., notificationId=...,
        // notificationKey=...}.
        return super.toString() + "{packageName=" + packageName + ", tag=" + tag + ", notificationId="
                + notificationId + ", notificationKey=" + notificationKey + "}";
    }
}
