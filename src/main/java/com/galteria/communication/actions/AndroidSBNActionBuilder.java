/*
 * Builds an AndroidSBNAction through chained calls that start from anAndroidSBNAction, the only
 * way to get a builder because the constructor is private. Setters for the inherited fields are
 * repeated here so the chain keeps returning this builder type. Every call writes straight into
 * the one action the builder holds.
 */
package com.galteria.communication.actions;

/**
 * Fluent setters over a single {@link AndroidSBNAction}.
 */
public class AndroidSBNActionBuilder {

    private final AndroidSBNAction mAction;

    private AndroidSBNActionBuilder() {
        mAction = new AndroidSBNAction();
    }

    public static AndroidSBNActionBuilder anAndroidSBNAction() {
        return new AndroidSBNActionBuilder();
    }

    public AndroidSBNActionBuilder setType(String type) {
        mAction.setType(type);
        return this;
    }

    public AndroidSBNActionBuilder setActionId(String actionId) {
        mAction.setActionId(actionId);
        return this;
    }

    /**
     * Takes the button's position as given; nothing here checks it against the notification's
     * buttons.
     */
    public AndroidSBNActionBuilder setActionIndex(int actionIndex) {
        mAction.setActionIndex(actionIndex);
        return this;
    }

    public AndroidSBNActionBuilder setTag(String tag) {
        mAction.setTag(tag);
        return this;
    }

    public AndroidSBNActionBuilder setNotificationId(int notificationId) {
        mAction.setNotificationId(notificationId);
        return this;
    }

    public AndroidSBNActionBuilder setBroadcastFilter(String broadcastFilter) {
        mAction.setBroadcastFilter(broadcastFilter);
        return this;
    }

    public AndroidSBNActionBuilder setDestination(String destination) {
        mAction.setDestination(destination);
        return this;
    }

    public AndroidSBNActionBuilder setStringExtra(String key, String value) {
        mAction.setStringExtra(key, value);
        return this;
    }

    public AndroidSBNActionBuilder setTitle(String title) {
        mAction.setTitle(title);
        return this;
    }

    /**
     * Returns that held action itself, so later setters still change it.
     */
    public AndroidSBNAction build() {
        return mAction;
    }
}
