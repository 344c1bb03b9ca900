package com.galteria.communication.notifications;

/**
 * The package, tag and id that cancel one Android notification.
 */
public class DismissOptions {

    public String packageName;
    public String tag;
    public int notificationId;

    public DismissOptions(String tag, int notificationId, String packageName) {
        this.tag = tag;
        this.notificationId = notificationId;
        this.packageName = packageName;
    }
}
