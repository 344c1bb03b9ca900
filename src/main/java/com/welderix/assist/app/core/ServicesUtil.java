/*
 * Maps notification categories to the app's string and drawable resource ids and to the labels for
 * swipe and tap gestures, and keeps user settings for categories and apps. Each lookup is a switch
 * whose default branch covers every category not named in it. Whether a category is enabled lives
 * in a CategoriesToIgnore list, which is changed and then saved through a ContentResolver. Per-app
 * flags and the three category orderings (earlier, now, later) live in the application's default
 * SharedPreferences, with each ordering stored as a Gson JSON array. Reading an ordering falls
 * back to a built-in array when nothing is stored, while an update moves one entry in the caller's
 * array in place and then writes the whole array back under the same key.
 */
package com.welderix.assist.app.core;

import android.content.ContentResolver;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.galteria.communication.notifications.NotificationFilters;
import com.galteria.communication.notifications.NotificationFilters.Category;
import com.galteria.data.object.assistant.CategoriesToIgnore;
import com.welderix.assist.R;

import java.util.Collections;
import java.util.List;

import static com.galteria.communication.notifications.NotificationFilters.Category.ALARM;
import static com.galteria.communication.notifications.NotificationFilters.Category.BUSINESS_FINANCE;
import static com.galteria.communication.notifications.NotificationFilters.Category.EMAIL;
import static com.galteria.communication.notifications.NotificationFilters.Category.ENTERTAINMENT;
import static com.galteria.communication.notifications.NotificationFilters.Category.HEALTH_FITNESS;
import static com.galteria.communication.notifications.NotificationFilters.Category.INCOMING_CALL;
import static com.galteria.communication.notifications.NotificationFilters.Category.MESSAGING;
import static com.galteria.communication.notifications.NotificationFilters.Category.MISSED_CALL;
import static com.galteria.communication.notifications.NotificationFilters.Category.MUSIC;
import static com.galteria.communication.notifications.NotificationFilters.Category.NAVIGATION;
import static com.galteria.communication.notifications.NotificationFilters.Category.NEWS;
import static com.galteria.communication.notifications.NotificationFilters.Category.OLIO_ASSIST;
import static com.galteria.communication.notifications.NotificationFilters.Category.OTHER;
import static com.galteria.communication.notifications.NotificationFilters.Category.REMINDER;
import static com.galteria.communication.notifications.NotificationFilters.Category.SCHEDULE;
import static com.galteria.communication.notifications.NotificationFilters.Category.SMS;
import static com.galteria.communication.notifications.NotificationFilters.Category.SOCIAL;
import static com.galteria.communication.notifications.NotificationFilters.Category.TRAVEL;
import static com.galteria.communication.notifications.NotificationFilters.Category.VOICEMAIL;
import static com.galteria.communication.notifications.NotificationFilters.Category.WEATHER;

public class ServicesUtil {
    /**
     * Key template for per-app flags: String.format fills %s with the app argument, so app "mail"
     * gives the key "app.mail". Writer and reader must build the key the same way to meet.
     */
    private static final String PREFS_APP_ENABLED = "app.%s";
    /**
     * Keys under which each ordering is saved as JSON; renaming one leaves the old saved value
     * unread, so the getter falls back to its default.
     */
    private static final String PREFS_ORDERED_EARLIER_CATEGORIES = "ordered_earlier_categories";
    private static final String PREFS_ORDERED_NOW_CATEGORIES = "ordered_now_categories_v2";
    private static final String PREFS_ORDERED_LATER_CATEGORIES = "ordered_later_categories";
    /**
     * Earlier order returned until the user saves one: eleven categories, with OTHER last.
     */
    private static final Category[] DEFAULT_EARLIER_CATEGORY_ORDER = new Category[]{
            MESSAGING,
            SMS,
            EMAIL,
            SOCIAL,
            MISSED_CALL,
            VOICEMAIL,
            ENTERTAINMENT,
            BUSINESS_FINANCE,
            HEALTH_FITNESS,
            NEWS,
            OTHER
    };
    private static final Category[] DEFAULT_NOW_CATEGORY_ORDER = new Category[]{
            INCOMING_CALL,
            NAVIGATION,
            MUSIC
    };
    /**
     * Fallback that getOrderedNowCategories returns when no now order is stored: calls first, then
     * music.
     */
    private static final Category[] ALT_DEFAULT_NOW_CATEGORY_ORDER = new Category[]{
            INCOMING_CALL,
            MUSIC
    };
    /**
     * Later order returned until the user saves one, led by OLIO_ASSIST.
     */
    private static final Category[] DEFAULT_LATER_CATEGORY_ORDER = new Category[]{
            OLIO_ASSIST,
            SCHEDULE,
            REMINDER,
            WEATHER,
            TRAVEL,
            ALARM
    };

    /**
     * Gives the string resource id of a category's display label. WEATHER has no case of its own
     * and, like any category not named, reaches the weather label through the default. A switch on
     * a null enum throws NullPointerException, here and in every lookup below.
     */
    public static int getLabelForCategory(final Category category) {
        switch (category) {
            case MISSED_CALL:
                return R.string.category_missed_calls;
            case EMAIL:
                return R.string.category_email;
            case ENTERTAINMENT:
                return R.string.category_entertainment;
            case BUSINESS_FINANCE:
                return R.string.category_finance;
            case HEALTH_FITNESS:
                return R.string.category_health;
            case LOCATION:
                return R.string.category_location;
            case MESSAGING:
                return R.string.category_messages;
            case SMS:
                return R.string.category_sms;
            case NEWS:
                return R.string.category_news;
            case OTHER:
                return R.string.category_other;
            case INCOMING_CALL:
                return R.string.category_calls;
            case SOCIAL:
                return R.string.category_social;
            case VOICEMAIL:
                return R.string.category_voicemail;
            case NAVIGATION:
                return R.string.category_navigation;
            case MUSIC:
                return R.string.category_music;
            case ALARM:
                return R.string.category_alarm;
            case BIRTHDAY:
                return R.string.category_birthday;
            case OLIO_ASSIST:
                return R.string.category_olio_assist;
            case REMINDER:
                return R.string.category_reminder;
            case SCHEDULE:
                return R.string.category_schedule;
            case STOPWATCH:
                return R.string.category_stopwatch;
            case TIMER:
                return R.string.category_timer;
            case TRAVEL:
                return R.string.category_travel;
            default:
                return R.string.category_weather;
        }
    }

    /**
     * Screen icon per category; several categories share one: SMS with MESSAGING, MUSIC with
     * ENTERTAINMENT, TRAVEL with NAVIGATION. WEATHER and any unnamed category get the sun-cloud
     * icon from the default.
     */
    public static int getDrawableForCategory(final Category category) {
        switch (category) {
            case MISSED_CALL:
                return R.drawable.icon_notification__screen_missed_call;
            case EMAIL:
                return R.drawable.icon_notification__screen_email;
            case ENTERTAINMENT:
                return R.drawable.icon_notification__screen_entertainment;
            case BUSINESS_FINANCE:
                return R.drawable.icon_notification__screen_finance;
            case HEALTH_FITNESS:
                return R.drawable.icon_notification__screen_health;
            case LOCATION:
                return R.drawable.icon_notification__screen_location;
            case MESSAGING:
                return R.drawable.icon_notification__screen_messaging;
            case SMS:
                return R.drawable.icon_notification__screen_messaging;
            case NEWS:
                return R.drawable.icon_notification__screen_news;
            case OTHER:
                return R.drawable.icon_notification__screen_other;
            case INCOMING_CALL:
                return R.drawable.icon_notification__screen_calls;
            case SOCIAL:
                return R.drawable.icon_notification__screen_social;
            case VOICEMAIL:
                return R.drawable.icon_notification__screen_voicemail;
            case NAVIGATION:
                return R.drawable.icon_notification__screen_car;
            case MUSIC:
                return R.drawable.icon_notification__screen_entertainment;
            case ALARM:
                return R.drawable.icon_notification__screen_alarm;
            case BIRTHDAY:
                return R.drawable.icon_notification__screen_birthday;
            case OLIO_ASSIST:
                return R.drawable.icon_notification__screen_olio;
            case REMINDER:
                return R.drawable.icon_notification__screen_reminder;
            case SCHEDULE:
                return R.drawable.icon_notification__screen_schedule;
            case STOPWATCH:
                return R.drawable.icon_notification__screen_stopwatch;
            case TIMER:
                return R.drawable.icon_notification__screen_timer;
            case TRAVEL:
                return R.drawable.icon_notification__screen_car;
            default:
                return R.drawable.icon_notification__screen_sun_cloud;
        }
    }

    /**
     * Background per category. INCOMING_CALL, NAVIGATION and MUSIC use now_screen drawables, and
     * the rest use notification action screen backgrounds. MISSED_CALL takes the calls background,
     * and the default supplies the weather one.
     */
    public static int getBackgroundForCategory(final Category category) {
        switch (category) {
            case MISSED_CALL:
                return R.drawable.notification_action_screen_background_calls;
            case EMAIL:
                return R.drawable.notification_action_screen_background_email;
            case ENTERTAINMENT:
                return R.drawable.notification_action_screen_background_entertainment;
            case BUSINESS_FINANCE:
                return R.drawable.notification_action_screen_background_finance;
            case HEALTH_FITNESS:
                return R.drawable.notification_action_screen_background_health;
            case LOCATION:
                return R.drawable.notification_action_screen_background_location;
            case MESSAGING:
                return R.drawable.notification_action_screen_background_messages;
            case SMS:
                return R.drawable.notification_action_screen_background_sms;
            case NEWS:
                return R.drawable.notification_action_screen_background_news;
            case OTHER:
                return R.drawable.notification_action_screen_background_other;
            case INCOMING_CALL:
                return R.drawable.now_screen_calls;
            case SOCIAL:
                return R.drawable.notification_action_screen_background_social;
            case VOICEMAIL:
                return R.drawable.notification_action_screen_background_voicemail;
            case NAVIGATION:
                return R.drawable.now_screen_navigation;
            case MUSIC:
                return R.drawable.now_screen_music;
            case ALARM:
                return R.drawable.notification_action_screen_background_alarm;
            case BIRTHDAY:
                return R.drawable.notification_action_screen_background_birthday;
            case OLIO_ASSIST:
                return R.drawable.notification_action_screen_background_olio;
            case REMINDER:
                return R.drawable.notification_action_screen_background_reminder;
            case SCHEDULE:
                return R.drawable.notification_action_screen_background_schedule;
            case STOPWATCH:
                return R.drawable.notification_action_screen_background_stopwatch;
            case TIMER:
                return R.drawable.notification_action_screen_background_timer;
            case TRAVEL:
                return R.drawable.notification_action_screen_background_travel;
            default:
                return R.drawable.notification_action_screen_background_weather;
        }
    }

    /**
     * Smaller icon set: only eleven categories are named here. Every other one, including
     * INCOMING_CALL, MUSIC and ALARM, gets the other icon, and SMS shares MESSAGING's icon.
     */
    public static int getIconDrawableForCategory(final Category category) {
        switch (category) {
            case MISSED_CALL:
                return R.drawable.icon_notification_missed_call;
            case EMAIL:
                return R.drawable.icon_notification_email;
            case ENTERTAINMENT:
                return R.drawable.icon_notification_entertainment;
            case BUSINESS_FINANCE:
                return R.drawable.icon_notification_finance;
            case HEALTH_FITNESS:
                return R.drawable.icon_notification_health;
            case LOCATION:
                return R.drawable.icon_notification_location;
            case MESSAGING:
                return R.drawable.icon_notification_messaging;
            case SMS:
                return R.drawable.icon_notification_messaging;
            case NEWS:
                return R.drawable.icon_notification_news;
            case SOCIAL:
                return R.drawable.icon_notification_social;
            case VOICEMAIL:
                return R.drawable.icon_notification_voicemail;
            default:
                return R.drawable.icon_notification_other;
        }
    }

    /**
     * Returns one label per swipe-right choice: two for MISSED_CALL, and one each for MUSIC,
     * OLIO_ASSIST and the default. SCHEDULE, ALARM, REMINDER, TRAVEL and WEATHER get an empty
     * array rather than null, so callers should go by its length. A new array is built on each
     * call.
     */
    public static int[] getSwipeRightStringsForCategory(final Category category) {
        switch (category) {
            case MISSED_CALL:
                return new int[]{R.string.call_back, R.string.remind_me};
            case SCHEDULE:
                return new int[0];
            case MUSIC:
                return new int[]{R.string.next_track};
            case ALARM:
                return new int[0];
            case OLIO_ASSIST:
                return new int[]{R.string.yes};
            case REMINDER:
                return new int[0];
            case TRAVEL:
                return new int[0];
            case WEATHER:
                return new int[0];
            default:
                return new int[]{R.string.remind_me};
        }
    }

    /**
     * Single swipe-left label, where 0 marks no action for SCHEDULE and WEATHER. Android never
     * hands out 0 as a resource id, so callers must test for it before resolving a string.
     */
    public static int getSwipeLeftStringForCategory(final Category category) {
        switch (category) {
            case SCHEDULE:
                return 0;
            case MUSIC:
                return R.string.previous_track;
            case ALARM:
                return R.string.turn_off;
            case OLIO_ASSIST:
                return R.string.no;
            case WEATHER:
                return 0;
            default:
                return R.string.dismiss;
        }
    }

    /**
     * Tap label: answer for INCOMING_CALL, play/pause for MUSIC, and expand/collapse for the rest.
     * ALARM returns 0, which callers must treat as no tap label.
     */
    public static int getTapStringForCategory(final Category category) {
        switch (category) {
            case INCOMING_CALL:
                return R.string.answer;
            case MUSIC:
                return R.string.play_pause;
            case ALARM:
                return 0;
            default:
                return R.string.expand_collapse;
        }
    }

    /**
     * A category counts as enabled only when it is absent from the ignore list. contains compares
     * with equals, so one entry or several both mean disabled.
     */
    public static boolean isCategoryEnabled(final CategoriesToIgnore categoriesToIgnore,
                                            final Category category) {
        final List<NotificationFilters.Category> ignoredCategories = categoriesToIgnore
                .getCategoriesToIgnore();
        return !ignoredCategories.contains(category);
    }

    /**
     * This mutates the list held by categoriesToIgnore and then saves the whole object. add does
     * not check for an existing entry, so enabling removes every match: disabling a category twice
     * and enabling it once leaves it enabled.
     */
    public static void setCategoryEnabled(final ContentResolver contentResolver,
                                          final CategoriesToIgnore categoriesToIgnore, final Category category, final boolean enable) {
        if (enable) {
            // removeAll with a one-element list drops every copy of the category; remove(Object)
            // would drop only the first copy.
            categoriesToIgnore.getCategoriesToIgnore().removeAll(Collections.singletonList(category));
        } else {
            categoriesToIgnore.getCategoriesToIgnore().add(category);
        }
        // The save runs in both branches, after the list has already changed, so the object passed
        // in is written out whole, with any other pending edits it holds.
        categoriesToIgnore.save(contentResolver);
    }

    /**
     * Each getter returns the saved array as stored if one exists, or else its default. Categories
     * present only in the default array are not added to a saved order.
     */
    public static Category[] getOrderedEarlierCategories() {
        return loadOrder(PREFS_ORDERED_EARLIER_CATEGORIES, DEFAULT_EARLIER_CATEGORY_ORDER);
    }

    public static Category[] getOrderedNowCategories() {
        // Falls back to the two-entry now order, calls then music, when nothing is saved under the
        // now key.
        return loadOrder(PREFS_ORDERED_NOW_CATEGORIES, ALT_DEFAULT_NOW_CATEGORY_ORDER);
    }

    public static Category[] getOrderedLaterCategories() {
        return loadOrder(PREFS_ORDERED_LATER_CATEGORIES, DEFAULT_LATER_CATEGORY_ORDER);
    }

    /**
     * Moves the entry at from to index to inside the caller's array, so the caller sees the new
     * order on return, then saves the whole array. An index outside the array throws before
     * anything is written.
     */
    public static void updateEarlierCategoryOrder(final Category[] orderedCategories, final int from,
                                                  final int to) {
        updateCategoryOrder(orderedCategories, from, to);
        saveOrderedCategories(PREFS_ORDERED_EARLIER_CATEGORIES, orderedCategories);
    }

    /**
     * Same move-then-save steps as the earlier order, under the now key.
     */
    public static void updateNowCategoryOrder(final Category[] orderedCategories, final int from,
                                              final int to) {
        updateCategoryOrder(orderedCategories, from, to);
        saveOrderedCategories(PREFS_ORDERED_NOW_CATEGORIES, orderedCategories);
    }

    /**
     * Same move-then-save steps, under the later key.
     */
    public static void updateLaterCategoryOrder(final Category[] orderedCategories, final int from,
                                                final int to) {
        updateCategoryOrder(orderedCategories, from, to);
        saveOrderedCategories(PREFS_ORDERED_LATER_CATEGORIES, orderedCategories);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * failed write is not reported here.
     */
    public static void setAppEnabled(final String app, final boolean enable) {
        final SharedPreferences sharedPreferences = OlioApplication.getApplication()
                .getDefaultSharedPreferences();
        sharedPreferences.edit().putBoolean(String.format(PREFS_APP_ENABLED, app), enable)
                .apply();
    }

    /**
     * A missing key reads as null and returns the default. Otherwise Gson turns the JSON array of
     * enum names back into Category values.
     */
    private static Category[] loadOrder(final String preferenceId,
                                        final Category[] defaultOrdering) {
        final SharedPreferences sharedPreferences = OlioApplication.getApplication()
                .getDefaultSharedPreferences();
        final String orderedCategoriesJson = sharedPreferences.getString(preferenceId, null);
        if (orderedCategoriesJson != null) {
            return new Gson().fromJson(orderedCategoriesJson, Category[].class);
        }
        return defaultOrdering;
    }

    /**
     * toJson writes the array as JSON enum names and replaces whatever was stored under the key.
     */
    private static void saveOrderedCategories(final String preferenceId,
                                              final Category[] categories) {
        final SharedPreferences sharedPreferences = OlioApplication.getApplication()
                .getDefaultSharedPreferences();
        sharedPreferences.edit()
                .putString(preferenceId, new Gson().toJson(categories))
                .apply();
    }

    /**
     * A missing key reads as true, so an app that was never set counts as enabled.
     */
    private static boolean isAppEnabled(String app) {
        final SharedPreferences sharedPreferences = OlioApplication.getApplication()
                .getDefaultSharedPreferences();
        return sharedPreferences
                .getBoolean(String.format(PREFS_APP_ENABLED, app), true);
    }

    /**
     * Moves one element from index from to index to and shifts the elements in between by one
     * place to fill the gap. The array's length never changes.
     */
    private static void updateCategoryOrder(final Category[] orderedCategories, final int from,
                                            final int to) {
        // When from equals to, nothing moves and the array is left as it is.
        if (from != to) {
            // The moved element is held aside first, because the shift overwrites its slot.
            Category lifted = orderedCategories[from];
            // Example moving up with [A,B,C,D], from 3 to 1: B and C are copied one slot right,
            // giving [A,B,B,C], and D then goes into slot 1, giving [A,D,B,C]. System.arraycopy
            // handles the overlapping ranges as if through a temporary copy.
            if (from > to) {
                // Moving up so shift those between to and from down
                System.arraycopy(orderedCategories, to, orderedCategories, to + 1, from - to);
            } else if (from < to) {
                // Moving down so shift all between from and to up
                if (from + 1 < orderedCategories.length) {
                    // Example moving down with [A,B,C,D], from 1 to 3: this assignment gives
                    // [A,C,C,D]. The copy below then gives [A,C,D,D], and placing B at index 3
                    // gives [A,C,D,B].
                    orderedCategories[from] = orderedCategories[from + 1];
                }
                // Shifts the to - from elements after from one place left, closing the gap that
                // the lifted element left behind.
                System.arraycopy(orderedCategories, from + 1, orderedCategories, from, to - from);
            }
            // Both directions end by storing the lifted element at its target index, which the
            // shift has left free.
            orderedCategories[to] = lifted;
        }
    }
}
