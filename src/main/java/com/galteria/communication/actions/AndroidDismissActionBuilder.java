/*
 * Builds an AndroidDismissAction through chained calls. Callers get a builder only from
 * anAndroidDismissAction, since the constructor is private, then set fields and call build. It
 * repeats the setters for the inherited title, broadcast filter, destination and string extras, so
 * a chain can set them and still return this builder type.
 */
package com.galteria.communication.actions;

/**
 * Fluent setters over a single {@link AndroidDismissAction}.
 */
public class AndroidDismissActionBuilder {

    private final AndroidDismissAction mAction;

    private AndroidDismissActionBuilder() {
        mAction = new AndroidDismissAction();
    }

    public static AndroidDismissActionBuilder anAndroidDismissAction() {
        return new AndroidDismissActionBuilder();
    }

    public AndroidDismissActionBuilder setNotificationId(int notificationId) {
        mAction.setNotificationId(notificationId);
        return this;
    }

    public AndroidDismissActionBuilder setTag(String tag) {
        mAction.setTag(tag);
        return this;
    }

    public AndroidDismissActionBuilder setPackageName(String packageName) {
        mAction.setPackageName(packageName);
        return this;
    }

    public AndroidDismissActionBuilder setNotificationKey(String notificationKey) {
        mAction.setNotificationKey(notificationKey);
        return this;
    }

    public AndroidDismissActionBuilder setActionType(String actionType) {
        mAction.setActionType(actionType);
        return this;
    }

    public AndroidDismissActionBuilder setBroadcastFilter(String broadcastFilter) {
        mAction.setBroadcastFilter(broadcastFilter);
        return this;
    }

    public AndroidDismissActionBuilder setDestination(String destination) {
        mAction.setDestination(destination);
        return this;
    }

    public AndroidDismissActionBuilder setTitle(String title) {
        mAction.setTitle(title);
        return this;
    }

    /**
     * Each call adds one extra to the action's map; a repeated key replaces the earlier value.
     */
    public AndroidDismissActionBuilder setStringExtra(String key, String value) {
        mAction.setStringExtra(key, value);
        return this;
    }

    /**
     * Returns the action the builder holds, the same object on every call.
     */
    public AndroidDismissAction build() {
        return mAction;
    }
}
