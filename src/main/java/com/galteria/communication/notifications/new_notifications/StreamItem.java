package com.galteria.communication.notifications.new_notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessagePayload;
import com.galteria.communication.notifications.DatabaseInsertable;
import com.galteria.communication.notifications.NotificationFilters;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload for one notification or stream entry. Equality and hashing cover the same fields and
 * leave out the category, tag and Android notification id.
 */
public class StreamItem extends MessagePayload
        implements Serializable, Parcelable, DatabaseInsertable
{
    /**
     * Unparceling goes through MessagePayload.unpackParcel, so the type of the returned object is
     * decided there. Arrays are always StreamItem arrays.
     */
    public static final Creator<MessagePayload> CREATOR = new Creator<MessagePayload>() {
        @Override
        public MessagePayload createFromParcel(Parcel in) {
            return MessagePayload.unpackParcel(in);
        }

        @Override
        public MessagePayload[] newArray(int size) {
            return new StreamItem[size];
        }
    };

    public enum StreamType {
        EARLIER,
        LATER
    }

    public enum VibrationType {
        NONE,
        ONCE,
        REPEAT
    }

    public enum DisplayType {
        NONE,
        LAUNCH_NONE,
        LAUNCH_DETAIL,
        LAUNCH_OVERVIEW
    };

    public enum Urgency {
        Urgent,
        NotUrgent
    }

    /**
     * Changing this value makes items serialized with the current one fail to deserialize.
     */
    private static final long serialVersionUID = 23L;

	// Text for the overview item
    private String mOverviewTopText;
    private String mOverviewBottomText;

    // Text for the detail view item
    private String mDetailTitle;
    private String mDetailText;

    // Dismiss action
    private Message mDismissAction;

    // Actions for the notification/email
    private List<Message> mActions;

    // Index of the default action the notification should take
    private int mDefaultActionIndex;

    @Deprecated
    private int mAndroidNotificationId;
    @Deprecated
    private String mTag;

    // Contains the notification id
    private String mNotificationId;

    /**
     * Defaults for a new item are: created now, vibrate once, priority -1, launch the detail view,
     * category OTHER, not urgent. The stream type starts null.
     */
    private Date mDateCreated = Calendar.getInstance().getTime();
    private VibrationType mVibrationType = VibrationType.ONCE;
    private int mPriority = -1;
    private DisplayType mDisplayType = DisplayType.LAUNCH_DETAIL;
    private String mPackage;
    private NotificationFilters.Category mNotificationCategory = NotificationFilters.Category.OTHER;
    private Urgency mUrgency = Urgency.NotUrgent;

    // StreamType
    private StreamType mStreamType;

    /**
     * Every item starts with a random UUID as its notification id, so the id is non-null until set
     * otherwise.
     */
    public StreamItem() {
        setNotificationId(UUID.randomUUID().toString());
    }

    /**
     * Get top text of Overview Item
     *
     * @return top text of overview item
     */
    public String getOverviewTopText() {
        return mOverviewTopText;
    }

    /**
     * Set top text of overview text
     *
     * @param topText top text of overview
     */
    public void setOverviewTopText(String topText) {
        mOverviewTopText = topText;
    }

    /**
     * Get bottom text of Overview Item
     *
     * @return bottom text of overview item
     */
    public String getOverviewBottomText() {
        return mOverviewBottomText;
    }

    /**
     * Set bottom text of overview item
     *
     * @param bottomText bottom text of overview
     */
    public void setOverviewBottomText(String bottomText) {
        mOverviewBottomText = bottomText;
    }

    /**
     * Gets detailed view title text
     *
     * @return title of detailed view text
     */
    public String getDetailTitle() {
        return mDetailTitle;
    }

    /**
     * Sets the detailed view title text
     *
     * @param detailTitle text to set.
     */
    public void setDetailTitle(String detailTitle) {
        mDetailTitle = detailTitle;
    }

    /**
     * Gets the detail text
     *
     * @return the detail text
     */
    public String getDetailText() {
        return mDetailText;
    }

    /**
     * Set the detail text
     *
     * @param detailText detail text to be displayed
     */
    public void setDetailText(String detailText) {
        mDetailText = detailText;
    }

    /**
     * Get the tag representing the Notification message object
     *
     * @return tag to be used for identification
     */
    @Deprecated
    public String getTag() {
        return mTag;
    }

    @Deprecated
    public void setTag(String tag) {
        mTag = tag;
    }

    @Deprecated
    public int getAndroidNotificationId() {
        return mAndroidNotificationId;
    }

    @Deprecated
    public void setAndroidNotificationId(int androidNotificationId) {
        mAndroidNotificationId = androidNotificationId;
    }

    /**
     * Gets the dismiss action associated to the notification
     *
     * @return action associated with the dismiss action
     */
    public Message getDismissAction() {
        return mDismissAction;
    }

    /**
     * Sets the dismiss action for the notification
     *
     * @param dismissAction associated with the dismiss gesture
     */
    public void setDismissAction(Message dismissAction) {
        mDismissAction = dismissAction;
    }

    /**
     * Get list of actions associated to the notification
     *
     * @return list of actions
     */
    public List<Message> getActions() {
        return mActions;
    }

    /**
     * Set action list to the notification
     *
     * @param actions associated to this notification
     */
    public void setActions(List<Message> actions) {
        // Stores the caller's list itself. Later additions through addActionToActionList go into
        // that same list.
        this.mActions = actions;
    }

    /**
     * Creates the list on first use. getActions returns null until an action is added or a list is
     * set.
     */
    public void addActionToActionList(Message action) {
        if (mActions == null) {
            mActions = new LinkedList<>();
        }
        this.mActions.add(action);
    }

    /**
     * Get the index of the default action associated to the notification
     *
     * @return index of default action
     */
    public int getDefaultActionIndex() {
        return mDefaultActionIndex;
    }

    /**
     * Set the default action associated to the notification
     *
     * @param defaultActionIndex
     */
    public void setDefaultActionIndex(int defaultActionIndex) {
        this.mDefaultActionIndex = defaultActionIndex;
    }

    /**
     * @return Urgency of this notification
     */
    public Urgency getUrgency() {
        return mUrgency;
    }

    /**
     * Set the urgency of this notification
     * @param urgency
     */
    public void setUrgency(Urgency urgency) {
        mUrgency = urgency;
    }

    public StreamType getStreamType() {
        return mStreamType;
    }

    /**
     * Set the stream type of this notification.
     *
     * @param streamType stream type to set
     */
    public void setStreamType(StreamType streamType) {
        this.mStreamType = streamType;
    }

    /**
     * @return notificationId of this object
     */
    @Override
    public String getNotificationId() {
        return mNotificationId;
    }

    /**
     * Set object notification id
     *
     * @param notificationId id 
     */
    public void setNotificationId(String notificationId) {
        mNotificationId = notificationId;
    }

    /**
     * @return VibrationType of the Object. See VibrationType
     */
    @Override
    public VibrationType getVibrationType() {
        return mVibrationType;
    }

    /**
     * Set the vibrationType
     *
     * @param vibrationType
     */
    public void setVibrationType(VibrationType vibrationType) {
        mVibrationType = vibrationType;
    }

    /**
     * @return the priority set on this notification
     */
    @Override
    public int getPriority() {
        return mPriority;
    }

    /**
     * Set the priority on the notification.
     *
     * @param priority to set
     */
    public void setPriority(int priority) {
        mPriority = priority;
    }

    /**
     * @return the display type
     */
    @Override
    public DisplayType getDisplayType() {
        return mDisplayType;
    }

    /**
     * Sets the displaytype, not the same as streamType.
     *
     * @param displayType displayType to set
     */
    public void setDisplayType(DisplayType displayType) {
        mDisplayType = displayType;
   }

    /**
     * Returns the dateCreated of this stream item
     *
     * @return the date created
     */
    @Override
    public Date getDateCreated() {
        // Never returns null. A missing date is replaced by the current time and kept, so reading
        // it can change the item.
        if (null == mDateCreated) {
            mDateCreated = GregorianCalendar.getInstance().getTime();
        }
        return mDateCreated;
    }

    /**
     *
     * @param dateCreated
     */
    public void setDateCreated(Date dateCreated) {
        mDateCreated = dateCreated;
    }

    /**
     * Returns the name of the package this notification came from.
     *
     * @return the name of the package, null if none set
     */
    @Override
    public String getPackage() {
        return mPackage;
    }

    /**
     * Set the name of the package that originated this notification.
     *
     * @param packageName of the package
     */
    public void setPackage(String packageName) {
        mPackage = packageName;
    }

    /**
     * Set the notificationCategory of this streamItem based on com.galteria.communication.notifications.NotificationFilters.Category
     * @param notificationCategory
     */
    public void setNotificationCategory(NotificationFilters.Category notificationCategory) {
        mNotificationCategory = notificationCategory;
    }

    /**
     * Retrieve the notificationCategory based on com.galteria.communication.notifications.NotificationFilters.Category
     * @return notificationCategory of this object
     */
    @Override
    public NotificationFilters.Category getNotificationCategory() {
        return mNotificationCategory;
    }

    /**
     * Parse the given JSON object and populate the value members of this object
     *
     * @param streamItem
     */
    protected void setValuesFromJSON(JSONObject streamItem) throws JSONException {
        // getInt throws JSONException if notificationId is missing or not an int. The id is stored
        // as its decimal text, e.g. 42 becomes "42".
        setNotificationId(String.valueOf(streamItem.getInt("notificationId")));

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            setDateCreated(formatter.parse(streamItem.getString("dateCreated")));
        } catch (ParseException e) {
            e.printStackTrace();
            setDateCreated(Calendar.getInstance().getTime());
        }
    }

    /**
     * Convert a JSONObject to a valid StreamItem object
     *
     * @param streamItem
     * @return StreamItem
     * @throws org.json.JSONException
     */
    public static StreamItem fromWebJSON(JSONObject streamItem) throws org.json.JSONException {
        StreamItem item  = new StreamItem();

        // Both title and message_body are required; getString throws JSONException if either is
        // missing.
        String jsonTitle = streamItem.getString("title");
        String jsonBody = streamItem.getString("message_body");

        item.setDateCreated(Calendar.getInstance().getTime());
        // Replaces the UUID the constructor already assigned.
        item.setNotificationId(UUID.randomUUID().toString());
        item.setDetailText(jsonBody);
        item.setDetailTitle(jsonTitle);
        // The title doubles as the overview top text.
        item.setOverviewTopText(jsonTitle);

        // Formats the creation time as three lines in the default locale: short weekday name, full
        // month name, and two-digit day of month.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE\nMMMMM\ndd");
        item.setOverviewBottomText(dateFormat.format(item.getDateCreated()));

        return item;
    }

    @Override
    public boolean equals(Object obj) {
        if (null != obj) {
            if (obj == this) {
                return true;
            }
            // Exact class match, so a subclass instance is never equal to a plain StreamItem.
            if (obj.getClass() == getClass()) {
                StreamItem streamItem = (StreamItem) obj;
                // The other item's fields are read through its getters. Its getDateCreated() fills
                // a null date with the current time during the comparison.
                return new EqualsBuilder()
                        .appendSuper(super.equals(obj))
                        .append(mOverviewTopText, streamItem.getOverviewTopText())
                        .append(mOverviewBottomText, streamItem.getOverviewBottomText())
                        .append(mDetailTitle, streamItem.getDetailTitle())
                        .append(mDetailText, streamItem.getDetailText())
                        .append(mDismissAction, streamItem.getDismissAction())
                        .append(mDefaultActionIndex, streamItem.getDefaultActionIndex())
                        .append(mActions, streamItem.getActions())
                        .append(mUrgency, streamItem.getUrgency())
                        .append(mNotificationId, streamItem.getNotificationId())
                        .append(mDateCreated, streamItem.getDateCreated())
                        .append(mVibrationType, streamItem.getVibrationType())
                        .append(mPriority, streamItem.getPriority())
                        .append(mDisplayType, streamItem.getDisplayType())
                        .append(mPackage, streamItem.getPackage())
                        .append(mStreamType, streamItem.getStreamType())
                        .isEquals();
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs two odd numbers, and 15 and 29 are both odd. The fields hashed
        // match those compared in equals, apart from the superclass part.
        return new HashCodeBuilder(15, 29)
                .append(mNotificationId)
                .append(mDateCreated)
                .append(mVibrationType)
                .append(mPriority)
                .append(mDisplayType)
                .append(mPackage)
                .append(mOverviewTopText)
                .append(mOverviewBottomText)
                .append(mDetailTitle)
                .append(mDetailText)
                .append(mDismissAction)
                .append(mDefaultActionIndex)
                .append(mActions)
                .append(mUrgency)
                .append(mStreamType)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Includes the category, tag and Android notification id, but not the actions or dismiss
        // action.
        return "StreamItem{" +
                "mNotificationId='" + mNotificationId + '\'' +
                ", mDateCreated=" + mDateCreated +
                ", mVibrationType=" + mVibrationType +
                ", mPriority=" + mPriority +
                ", mDisplayType=" + mDisplayType +
                ", mPackage='" + mPackage + '\'' +
                ", mNotificationCategory=" + mNotificationCategory +
                ", mOverviewTopText='" + mOverviewTopText + '\'' +
                ", mOverviewBottomText='" + mOverviewBottomText + '\'' +
                ", mDetailTitle='" + mDetailTitle + '\'' +
                ", mDetailText='" + mDetailText + '\'' +
                ", mUrgency=" + mUrgency +
                ", mStreamType=" + mStreamType +
                ", mTag='" + mTag + '\'' +
                ", mAndroidNotificationId=" + mAndroidNotificationId +
                '}';
    }
}
