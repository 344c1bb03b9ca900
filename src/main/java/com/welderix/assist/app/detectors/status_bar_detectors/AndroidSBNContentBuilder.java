/*
 * Converts an Android status bar notification into an AndroidSBNContent, copying its identity,
 * vibration flag, mapped category, timestamp, text fields and actions. Text is read from the
 * notification's extras bundle through null-tolerant helpers, so absent fields become null.
 * Actions are stored both in the content's own map and in a static map shared by all contents,
 * each keyed by the package:tag:id string. Calls to the static map therefore accumulate across
 * notifications.
 */
package com.welderix.assist.app.detectors.status_bar_detectors;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.NotificationFilters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AndroidSBNContentBuilder {

    /**
     * Fields that need API 21 (the key and big text) are read only on Lollipop or later.
     */
    public static AndroidSBNContent fromStatusBarNotification(StatusBarNotification sbn) {
        AndroidSBNContent content = new AndroidSBNContent();
        Notification notification = sbn.getNotification();
        Bundle extras = NotificationCompat.getExtras(notification);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            content.setKey(sbn.getKey());
        }
        // True when the vibrate bit is set in defaults: DEFAULT_SOUND|DEFAULT_VIBRATE (1|2 = 3)
        // gives true, DEFAULT_SOUND alone (1) gives false. Custom vibration patterns are not
        // considered.
        content.setVibrate((notification.defaults & Notification.DEFAULT_ALL) == Notification.DEFAULT_ALL ||
                (notification.defaults & Notification.DEFAULT_VIBRATE) == Notification.DEFAULT_VIBRATE);
        content.setPackageName(sbn.getPackageName());
        NotificationFilters.Category category = mapOlioCategory(notification);
        content.setCategory(category.toHumanReadableString());
        content.setTag(sbn.getTag());
        content.setId(sbn.getId());
        // Formats package, tag and id with %s, so a null tag prints as "null": package
        // "com.example.app", no tag, id 7 gives "com.example.app:null:7".
        content.setUniqueSBNId(String.format("%s:%s:%s", content.getPackageName(), content.getTag(), content.getId()));
        content.setGroupNotification(NotificationCompat.isGroupSummary(sbn.getNotification()));
        content.setPhoneSDKVersion(Build.VERSION.SDK_INT);

        String text;
        // A non-positive when means no timestamp was set, so the current time is used instead.
        if (notification.when > 0) {
            content.setDate(new Date(notification.when));
        } else {
            content.setDate(Calendar.getInstance().getTime());
        }
        // Big text, when present, also becomes the main text; otherwise the plain text extra is
        // used. Below Lollipop, big text is explicitly cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CharSequence bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
            if (bigText != null) {
                content.setBigText(bigText.toString());
                text = bigText.toString();
            } else {
                text = getCharSequenceExtra(extras, Notification.EXTRA_TEXT);
            }
        } else {
            content.setBigText(null);
            text = getCharSequenceExtra(extras, Notification.EXTRA_TEXT);
        }
        content.setText(text);
        content.setInfoText(getCharSequenceExtra(extras, Notification.EXTRA_INFO_TEXT));
        content.setSubtext(getCharSequenceExtra(extras, Notification.EXTRA_SUB_TEXT));
        content.setSummaryText(getCharSequenceExtra(extras, Notification.EXTRA_SUMMARY_TEXT));
        // Multi-line (inbox-style) text is flattened into one string by getCharSequenceArrayExtra.
        content.setTextLines(getCharSequenceArrayExtra(extras, Notification.EXTRA_TEXT_LINES));
        content.setTitle(getCharSequenceExtra(extras, Notification.EXTRA_TITLE));
        content.setTitleBig(getCharSequenceExtra(extras, Notification.EXTRA_TITLE_BIG));

        // A fresh map is set even when the notification has no actions, so getActionMap never
        // returns null for built content.
        content.setActionMap(new HashMap<String, NotificationCompat.Action[]>());
        NotificationCompat.Action[] actions = getActions(notification);
        if (actions.length > 0) {
            String[] actionTitles = new String[actions.length];
            int i = 0;
            for (NotificationCompat.Action action : actions) {
                actionTitles[i++] = action.title.toString();
            }
            content.setActionTitles(actionTitles);
            content.getActionMap().put(content.getUniqueSBNId(), actions);
            // The static map outlives this content, so actions remain reachable by unique id
            // later; a notification repeating the same package, tag and id replaces the earlier
            // entry.
            AndroidSBNContent.getStaticActionMap().put(content.getUniqueSBNId(), actions);
        }
        return content;
    }

    /**
     * Compares case-insensitively against the standard notification categories; a null or
     * unrecognised category, and error, progress, service, status and system, all map to OTHER.
     * For example "transport" gives MUSIC and "promo" gives ENTERTAINMENT.
     */
    @NonNull
    private static NotificationFilters.Category mapOlioCategory(Notification notification) {
        String category = NotificationCompat.getCategory(notification);
        NotificationFilters.Category mappedCategory = NotificationFilters.Category.OTHER;
        if (category != null) {
            if (category.equalsIgnoreCase(NotificationCompat.CATEGORY_ALARM)) {
                mappedCategory = NotificationFilters.Category.ALARM;
            } else if (category.equalsIgnoreCase(NotificationCompat.CATEGORY_CALL)) {
                mappedCategory = NotificationFilters.Category.INCOMING_CALL;
            } else if (category.equalsIgnoreCase(NotificationCompat.CATEGORY_EMAIL)) {
                mappedCategory = NotificationFilters.Category.EMAIL;
            } else if (category.equalsIgnoreCase(NotificationCompat.CATEGORY_ERROR)) {
                mappedCategory = NotificationFilters.Category.OTHER;
            } else if (category.equalsIgnoreCase(NotificationCompat.CATEGORY_EVENT)) {
                mappedCategory = NotificationFilters.Category.CALENDAR;
            } else if (category.equalsIgnoreCase(NotificationCompat.CATEGORY_MESSAGE)) {
                mappedCategory = NotificationFilters.Category.MESSAGING;
            } else if (category.equalsIgnoreCase(NotificationCompat.CATEGORY_PROGRESS)) {
                mappedCategory = NotificationFilters.Category.OTHER;
            } else if (category.equalsIgnoreCase(NotificationCompat.CATEGORY_PROMO)) {
                mappedCategory = NotificationFilters.Category.ENTERTAINMENT;
            } else if (category.equalsIgnoreCase(NotificationCompat.CATEGORY_RECOMMENDATION)) {
                mappedCategory = NotificationFilters.Category.NEWS;
            } else if (category.equalsIgnoreCase(NotificationCompat.CATEGORY_SERVICE)) {
                mappedCategory = NotificationFilters.Category.OTHER;
            } else if (category.equalsIgnoreCase(NotificationCompat.CATEGORY_SOCIAL)) {
                mappedCategory = NotificationFilters.Category.SOCIAL;
            } else if (category.equalsIgnoreCase(NotificationCompat.CATEGORY_STATUS)) {
                mappedCategory = NotificationFilters.Category.OTHER;
            } else if (category.equalsIgnoreCase(NotificationCompat.CATEGORY_SYSTEM)) {
                mappedCategory = NotificationFilters.Category.OTHER;
            } else if (category.equalsIgnoreCase(NotificationCompat.CATEGORY_TRANSPORT)) {
                mappedCategory = NotificationFilters.Category.MUSIC;
            }
        }
        return mappedCategory;
    }

    /**
     * Returns the value's String form, or null when the bundle or the key is absent.
     */
    private static String getCharSequenceExtra(Bundle bundle, String key) {
        String value = null;
        if (bundle != null) {
            CharSequence charSequence = bundle.getCharSequence(key);
            if (charSequence != null) {
                value = charSequence.toString();
            }
        }
        return value;
    }

    /**
     * Joins the entries with newlines and drops the trailing one, so ["a","b"] becomes "a\nb"; a
     * null or empty array gives null.
     */
    private static String getCharSequenceArrayExtra(Bundle bundle, String key) {
        String value = null;
        if (bundle != null) {
            CharSequence[] charSequences = bundle.getCharSequenceArray(key);
            if (charSequences != null && charSequences.length > 0) {
                StringBuilder valueBuilder = new StringBuilder("");
                for (CharSequence charSequence : charSequences) {
                    valueBuilder.append(charSequence).append("\n");
                }
                if (valueBuilder.length() > 0) {
                    valueBuilder.deleteCharAt(valueBuilder.length() - 1);
                }
                value = valueBuilder.toString();
            }
        }
        return value;
    }

    /**
     * Reads each action by index through NotificationCompat and returns an array sized to the
     * count, empty rather than null when there are none, so callers can test length directly.
     */
    private static NotificationCompat.Action[] getActions(Notification notification) {
        int actionCount = NotificationCompat.getActionCount(notification);
        List<NotificationCompat.Action> actions = new ArrayList<>();
        for (int i = 0; i < actionCount; i++) {
            NotificationCompat.Action action = NotificationCompat.getAction(notification, i);
            actions.add(action);
        }

        NotificationCompat.Action[] actionArray = new NotificationCompat.Action[actions.size()];
        return actions.toArray(actionArray);
    }

}
