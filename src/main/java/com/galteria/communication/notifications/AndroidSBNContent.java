package com.galteria.communication.notifications;

import android.support.v4.app.NotificationCompat;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.galteria.communication.messages.MessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A serialisable snapshot of one Android status bar notification: where it comes from, its texts,
 * category, flags, date and action titles. Every text has a public String getter, because the
 * detector configuration names fields by getter suffix.
 *
 * The notification's actions hold PendingIntents, which can't be serialised: they stay on the
 * phone, in the transient per-content map and in the process-wide static map keyed by the unique
 * SBN id ("package:tag:id"), where an action sent back by the watch finds them.
 */
public class AndroidSBNContent extends MessagePayload {

    private static final long serialVersionUID = 1L;

    private static final Map<String, NotificationCompat.Action[]> staticActionMap =
            new HashMap<String, NotificationCompat.Action[]>();

    private String key;
    private String packageName;
    private String category;
    private String tag;
    private int id;
    private String uniqueSBNId;
    private boolean vibrate;
    private boolean groupNotification;
    private int phoneSDKVersion;
    private Date date;
    private String bigText;
    private String text;
    private String infoText;
    private String subtext;
    private String summaryText;
    private String textLines;
    private String title;
    private String titleBig;
    private String[] actionTitles;
    private transient Map<String, NotificationCompat.Action[]> actionMap;

    public AndroidSBNContent() {
    }

    /**
     * The actions of every notification seen in this process, by unique SBN id.
     */
    public static Map<String, NotificationCompat.Action[]> getStaticActionMap() {
        return staticActionMap;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The category token, NotificationFilters.Category#toHumanReadableString.
     */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUniqueSBNId() {
        return uniqueSBNId;
    }

    public void setUniqueSBNId(String uniqueSBNId) {
        this.uniqueSBNId = uniqueSBNId;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /**
     * True for a group summary notification.
     */
    public boolean isGroupNotification() {
        return groupNotification;
    }

    public void setGroupNotification(boolean groupNotification) {
        this.groupNotification = groupNotification;
    }

    public void setPhoneSDKVersion(int phoneSDKVersion) {
        this.phoneSDKVersion = phoneSDKVersion;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getBigText() {
        return bigText;
    }

    public void setBigText(String bigText) {
        this.bigText = bigText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getInfoText() {
        return infoText;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    public String getSubtext() {
        return subtext;
    }

    public void setSubtext(String subtext) {
        this.subtext = subtext;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    /**
     * The lines of an inbox style notification, joined by "\n".
     */
    public String getTextLines() {
        return textLines;
    }

    public void setTextLines(String textLines) {
        this.textLines = textLines;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleBig() {
        return titleBig;
    }

    public void setTitleBig(String titleBig) {
        this.titleBig = titleBig;
    }

    public String[] getActionTitles() {
        return actionTitles;
    }

    public void setActionTitles(String[] actionTitles) {
        this.actionTitles = actionTitles;
    }

    /**
     * This content's actions by unique SBN id; null once the content has crossed a process or the
     * link, and until one is set.
     */
    @JsonIgnore
    public Map<String, NotificationCompat.Action[]> getActionMap() {
        return actionMap;
    }

    public void setActionMap(Map<String, NotificationCompat.Action[]> actionMap) {
        this.actionMap = actionMap;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        AndroidSBNContent other = (AndroidSBNContent) obj;
        return new EqualsBuilder()
                .append(key, other.key)
                .append(packageName, other.packageName)
                .append(category, other.category)
                .append(tag, other.tag)
                .append(id, other.id)
                .append(uniqueSBNId, other.uniqueSBNId)
                .append(vibrate, other.vibrate)
                .append(groupNotification, other.groupNotification)
                .append(phoneSDKVersion, other.phoneSDKVersion)
                .append(date, other.date)
                .append(bigText, other.bigText)
                .append(text, other.text)
                .append(infoText, other.infoText)
                .append(subtext, other.subtext)
                .append(summaryText, other.summaryText)
                .append(textLines, other.textLines)
                .append(title, other.title)
                .append(titleBig, other.titleBig)
                .append(actionTitles, other.actionTitles)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .appendSuper(super.hashCode())
                .append(packageName)
                .append(tag)
                .append(id)
                .append(uniqueSBNId)
                .append(date)
                .append(title)
                .append(text)
                .toHashCode();
    }
}
