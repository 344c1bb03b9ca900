package com.galteria.communication.notifications.new_notifications;

import com.galteria.communication.messages.Message;
import com.galteria.communication.notifications.NotificationFilters;
import com.galteria.util.ALog;

import java.util.Date;
import java.util.List;

/**
 * Fluent setters over a single StreamItem. Each returns this so calls can be chained.
 */
public class
        StreamItemBuilder
{
    /**
     * The item exists from the start, already holding a random notification id and the current
     * time.
     */
    public StreamItemBuilder() {
        mStreamItem = new StreamItem();
    }

    /**
     *
     * @param topText
     * @return StreamItemBuilder
     */
    public StreamItemBuilder setOverviewTopText(String topText) {
        mStreamItem.setOverviewTopText(topText);
        return this;
    }

    /**
     * @param bottomText
     * @return StreamItemBuilder
     */
    public StreamItemBuilder setOverviewBottomText(String bottomText) {
        mStreamItem.setOverviewBottomText(bottomText);
        return this;
    }

    /**
     *
     * @param detailTitle
     * @return StreamItemBuilder
     */
    public StreamItemBuilder setDetailTitle(String detailTitle) {
        mStreamItem.setDetailTitle(detailTitle);
        return this;
    }

    /**
     *
     * @param detailText
     * @return StreamItemBuilder
     */
    public StreamItemBuilder setDetailText(String detailText) {
        mStreamItem.setDetailText(detailText);
        return this;
    }

    /**
     *
     * @param tag
     * @return StreamItemBuilder
     */
    @Deprecated
    public StreamItemBuilder setTag(String tag) {
        mStreamItem.setTag(tag);
        return this;
    }

    @Deprecated
    public StreamItemBuilder setAndroidNotificationId(int id) {
        mStreamItem.setAndroidNotificationId(id);
        return this;
    }


    /**
     *
     * @param actionList
     * @return StreamItemBuilder
     */
    public StreamItemBuilder setActions(List<Message> actionList) {
        // The list is stored as given, so the caller's list and the item share later changes.
        mStreamItem.setActions(actionList);
        return this;
    }

    /**
     *
     * @param action
     * @return StreamItemBuilder
     */
    public StreamItemBuilder addActionToActionList(Message action) {
        // Starts a new list if none is set; otherwise appends to whatever list setActions stored.
        mStreamItem.addActionToActionList(action);
        return this;
    }

    /**
     * @param index
     * @return StreamItemBuilder
     */
    public StreamItemBuilder setDefaultActionIndex(int index) {
        mStreamItem.setDefaultActionIndex(index);
        return this;
    }

    /**
     *
     * @param action
     * @return StreamItemBuilder
     */
    public StreamItemBuilder setDismissAction(Message action) {
        mStreamItem.setDismissAction(action);
        return this;
    }

    /**
     * Set the urgency of this notification
     *
     * @param urgency urgency to set
     * @return StreamItemBuilder
     */
    public StreamItemBuilder setUrgency(StreamItem.Urgency urgency) {
        mStreamItem.setUrgency(urgency);
        return this;
    }


    /**
     *
     * @param vibrationType
     * @return StreamItemBuilder
     */
    public StreamItemBuilder setVibrationType(StreamItem.VibrationType vibrationType) {
        mStreamItem.setVibrationType(vibrationType);
        return this;
    }

    /**
     *
     * @param priority
     * @return StreamItemBuilder
     */
    public StreamItemBuilder setPriority(int priority) {
        mStreamItem.setPriority(priority);
        return this;
    }

    /**
     *
     * @param displayType
     * @return StreamItemBuilder
     */
    public StreamItemBuilder setDisplayType(StreamItem.DisplayType displayType) {
        mStreamItem.setDisplayType(displayType);
        return this;
    }

    /**
     *
     * @param packageName
     * @return StreamItemBuilder
     */
    public StreamItemBuilder setPackageName(String packageName) {
        // Named setPackageName here, but stored through setPackage.
        mStreamItem.setPackage(packageName);
        return this;
    }

    /**
     *
     * @param notificationId
     * @return StreamItemBuilder
     */
    public StreamItemBuilder setNotificationId(String notificationId) {
        // Replaces the random id the item got at construction.
        mStreamItem.setNotificationId(notificationId);
        return this;
    }

    /**
     *
     * @param dateCreated
     * @return StreamItemBuilder
     */
    public StreamItemBuilder setDateCreated(Date dateCreated) {
        mStreamItem.setDateCreated(dateCreated);
        return this;
    }

    public StreamItemBuilder setNotificationCategory(NotificationFilters.Category notificationCategory) {
        mStreamItem.setNotificationCategory(notificationCategory);
        return this;
    }



    /**
     *
     * @param streamType
     * @return StreamItemBuilder
     */
    public StreamItemBuilder setStreamType(StreamItem.StreamType streamType) {
        mStreamItem.setStreamType(streamType);
        return this;
    }

    /**
     * This function silences the notification.
     * @return StreamItemBuilder
     */
    public StreamItemBuilder setSilenced() {
        ALog.d( "StreamItemBuilder: setSilenced");
        // Silence means no launch, no vibration and not urgent. These overwrite whatever display,
        // vibration or urgency was set earlier on the same item.
        return setDisplayType(StreamItem.DisplayType.LAUNCH_NONE).setVibrationType(StreamItem.VibrationType.NONE)
               .setUrgency(StreamItem.Urgency.NotUrgent);
    }

    /**
     * This function marks the notification as urgent.
     * @return StreamItemBuilder
     */
    public StreamItemBuilder setUrgent() {
        // Display and vibration match a new item's defaults; only the urgency differs from them.
        return setDisplayType(StreamItem.DisplayType.LAUNCH_DETAIL).setVibrationType(StreamItem.VibrationType.ONCE)
                .setUrgency(StreamItem.Urgency.Urgent);
    }

    /**
     *
     * @return StreamItem that has been populated by this builder
     */
    public StreamItem build() {
        // Returns the same instance on every call, not a copy. Setter calls after build() change
        // items already handed out.
        return mStreamItem;
    }

    @Override
    public String toString() {
        return mStreamItem.toString();
    }

    /* StreamItem we will be populating and ultimately returning */
	private StreamItem mStreamItem;
}
