/*
 * Names one button of one status bar notification for the phone to press, and keeps its tag,
 * notification id and a type string alongside. Built on AndroidAction, it keeps the inherited
 * routing fields and adds its own five to equality, hash and text.
 */
package com.galteria.communication.actions;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Presses one button of an Android status bar notification: button actionIndex of the
 * notification whose unique SBN id ("pkg:tag:id") is actionId.
 */
public class AndroidSBNAction extends AndroidAction {

    private static final long serialVersionUID = 1L;

    private String type;
    private String actionId;
    /**
     * A plain int that is 0 when never set, which looks the same as an index set to 0.
     */
    private int actionIndex;
    private String tag;
    private int notificationId;

    public AndroidSBNAction() {
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public int getActionIndex() {
        return actionIndex;
    }

    public void setActionIndex(int actionIndex) {
        this.actionIndex = actionIndex;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    @Override
    public boolean equals(Object obj) {
        // The inherited comparison must accept obj before the cast; then type, actionId,
        // actionIndex, tag and notificationId are compared in turn.
        if (!super.equals(obj)) {
            return false;
        }
        AndroidSBNAction other = (AndroidSBNAction) obj;
        return new EqualsBuilder()
                .append(type, other.type)
                .append(actionId, other.actionId)
                .append(actionIndex, other.actionIndex)
                .append(tag, other.tag)
                .append(notificationId, other.notificationId)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Folds in the inherited hash first, to match equals, which also checks the inherited
        // fields.
        return new HashCodeBuilder()
                .appendSuper(super.hashCode())
                .append(type)
                .append(actionId)
                .append(actionIndex)
                .append(tag)
                .append(notificationId)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Adds a second braced part after the inherited text, holding the id, index, tag and
        // notification id.
        return super.toString() + "{actionId=" + actionId + ", actionIndex=" + actionIndex + ", tag=" + tag
                + ", notificationId=" + notificationId + "}";
    }
}
