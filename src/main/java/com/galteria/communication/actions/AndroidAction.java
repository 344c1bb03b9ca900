package com.galteria.communication.actions;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * An action for an Android component. The watch shows it under its title; when the user picks it,
 * the phone broadcasts it and the receiver whose filter equals the action's broadcast filter runs
 * it, reading the string extras the sender put in.
 */
public class AndroidAction extends Action {

    private static final long serialVersionUID = 1L;

    private String title;
    private String appId;
    private String broadcastFilter;
    private String destination;
    private HashMap<String, String> stringExtras = new HashMap<String, String>();

    public AndroidAction() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getBroadcastFilter() {
        return broadcastFilter;
    }

    public void setBroadcastFilter(String broadcastFilter) {
        this.broadcastFilter = broadcastFilter;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setStringExtra(String key, String value) {
        stringExtras.put(key, value);
    }

    /** The string extra the sender put under the key, or null. */
    public String getSenderExtra(String key) {
        return stringExtras.get(key);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        AndroidAction other = (AndroidAction) obj;
        return new EqualsBuilder()
                .append(title, other.title)
                .append(appId, other.appId)
                .append(broadcastFilter, other.broadcastFilter)
                .append(destination, other.destination)
                .append(stringExtras, other.stringExtras)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .appendSuper(super.hashCode())
                .append(title)
                .append(appId)
                .append(broadcastFilter)
                .append(destination)
                .append(stringExtras)
                .toHashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{title=" + title + ", appId=" + appId + ", broadcastFilter="
                + broadcastFilter + ", destination=" + destination + ", stringExtras=" + stringExtras + "}";
    }
}
