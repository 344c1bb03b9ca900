/*
 * Builds an AndroidAction one field at a time: each setter forwards to the action and returns the
 * builder so calls chain, and every call acts on the one action made in the constructor.
 */
package com.galteria.communication.actions;

/**
 * Fluent setters over a single {@link AndroidAction}.
 */
public class AndroidActionBuilder {

    private final AndroidAction mAction;

    public AndroidActionBuilder() {
        mAction = new AndroidAction();
    }

    public AndroidActionBuilder setTitle(String title) {
        mAction.setTitle(title);
        return this;
    }

    public AndroidActionBuilder setAppId(String appId) {
        mAction.setAppId(appId);
        return this;
    }

    public AndroidActionBuilder setBroadcastFilter(String broadcastFilter) {
        mAction.setBroadcastFilter(broadcastFilter);
        return this;
    }

    public AndroidActionBuilder setDestination(String destination) {
        mAction.setDestination(destination);
        return this;
    }

    public AndroidActionBuilder setStringExtra(String key, String value) {
        mAction.setStringExtra(key, value);
        return this;
    }

    /**
     * Hands back that same action rather than a copy, so a second build returns it again and
     * setters called afterwards still change it.
     */
    public AndroidAction build() {
        return mAction;
    }
}
