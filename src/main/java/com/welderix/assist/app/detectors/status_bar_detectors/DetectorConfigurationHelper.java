/*
 * Turns one status-bar notification's content into a StreamItemBuilder, using a JSON asset that is
 * loaded once and cached in a static field. notificationForAndroidNotification looks in the
 * "config" section under the content's runtime simple class name, then under its package name,
 * falling back to "@default". From there it sets the category, display and vibration enums and
 * picks four text fields. Each text field is an ordered list of getter names, tried by reflection
 * until one returns non-null. It then attaches one dismiss message and one message per app action,
 * all carrying the same broadcast filter; shouldIgnore reads the top-level "ignore" array from the
 * same cached map.
 */
package com.welderix.assist.app.detectors.status_bar_detectors;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.galteria.communication.actions.AndroidDismissActionBuilder;
import com.galteria.communication.actions.AndroidSBNActionBuilder;
import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.DismissOptions;
import com.galteria.communication.notifications.NotificationFilters;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;
import com.galteria.util.ALog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to translate an AndroidSBNContent into a StreamItemBuilder,
 * using the field mapping and settings from the notification detector config asset.
 */

public class DetectorConfigurationHelper
{
    /**
     * Parsed config, null until the first getNotificationFieldMap call succeeds, then reused by
     * every later call.
     */
    static JSONObject notificationFieldMap;

    /**
     * Later calls return the cached object and never touch the context. Read or parse failures
     * surface as RuntimeException and leave the field null, so the next call tries the asset
     * again.
     */
    private static JSONObject getNotificationFieldMap(Context context)
    {
        if (notificationFieldMap == null) {
            String json = null;
            InputStream is = null;
            try {
                is = context.getAssets().open("notification-detector-config.json");

                // Reads with the platform default charset and re-adds a newline after each line;
                // the extra newlines do not affect JSON parsing.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder out = new StringBuilder();
                String l;
                while ((l = reader.readLine()) != null) {
                    out.append(l + "\n");
                }
                json = out.toString();
            } catch (IOException ex) {
                throw new RuntimeException("Couldn't open notificationFieldMap json file.");
            } finally {
                // Closing in finally releases the asset stream whether reading succeeded or threw,
                // and close errors are swallowed so they cannot replace the outcome.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {}
                }
            }
            try {
                // The cache is assigned only after a successful parse, so malformed JSON never
                // leaves a partial object behind.
                notificationFieldMap = new JSONObject(json);
            } catch (JSONException ex) {
                throw new RuntimeException("Formatting error for the field map object");
            }
        }
        return notificationFieldMap;
    }

    /**
     * Reads a field by invoking its getter ("get" + fieldName) via reflection.
     */
    public static String getFieldValue(String fieldName, AndroidSBNContent androidSBNContent) throws  NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method toInvoke;
        // getMethod finds only public no-argument methods, inherited ones included; fieldName
        // "Title" resolves to getTitle().
        toInvoke = androidSBNContent.getClass().getMethod("get" + fieldName);
        Object value = toInvoke.invoke(androidSBNContent);
        // A getter that returns a non-String makes this cast throw ClassCastException, which
        // getTextFromMapping does not catch.
        return (String) value;
    }

    /**
     * Returns the first non-null value among the getters named in mapping, in array order. For
     * ["BigText","Text"] it yields getBigText() unless that is null or fails, then getText(). An
     * empty string counts as found, and "" is returned when every entry is null, missing or
     * throws.
     */
    public static String getTextFromMapping(JSONArray mapping, AndroidSBNContent androidSBNContent) throws JSONException {
        for (int i = 0; i < mapping.length(); i++) {
            String fieldName = mapping.getString(i);
            // Declared outside the try so it stays null when invocation fails, letting the loop
            // move on to the next name.
            String fieldValue = null;
            try {
                fieldValue = getFieldValue(fieldName, androidSBNContent);
            }catch (InvocationTargetException | IllegalAccessException ex) {
                //ignored, try the next field
            } catch (NoSuchMethodException ex) {
                // A missing getter is logged and skipped instead of aborting the lookup;
                // fieldValue is still null when this logs.
                ALog.e("NoSuchMethodException in bundleForInterace. This should never happen fieldName: " + fieldName + " fieldValue: " + fieldValue);
                ex.printStackTrace();
            }
            if (fieldValue != null) {
                return fieldValue;
            }
        }
        return "";
    }

    public static DismissOptions getDismissOptions(AndroidSBNContent androidSBContent)
    {
        // Packs the same tag, id and package name that getDismissAction puts into its payload.
        return new DismissOptions(androidSBContent.getTag(), androidSBContent.getId(), androidSBContent.getPackageName());
    }

    /**
     * Builds a CREATE_OR_UPDATE message with a dismiss action addressed to "android". Tag, id and
     * package appear both as builder fields and as string extras, with the id as decimal text (42
     * becomes "42") and an empty action type in both places.
     */
    public static Message getDismissAction(AndroidSBNContent androidSBContent, String broadcastFilter) {
        String tag = androidSBContent.getTag();

        Message message = new MessageBuilder()
                .setAction(Message.Action.CREATE_OR_UPDATE)
                .setPayload(
                        AndroidDismissActionBuilder.anAndroidDismissAction()
                            .setTag(tag)
                            .setNotificationId(androidSBContent.getId())
                            .setActionType("")
                            .setPackageName(androidSBContent.getPackageName())
                            .setBroadcastFilter(broadcastFilter)
                            .setDestination("android")
                            .setTitle("Dismiss")
                            .setStringExtra("DISMISS_ACTION_TAG", tag)
                            .setStringExtra("DISMISS_ACTION_NOTIFICATION_ID", Integer.toString(androidSBContent.getId()))
                            .setStringExtra("DISMISS_ACTION_ACTION_TYPE", "")
                            .setStringExtra("DISMISS_ACTION_PACKAGE_NAME", androidSBContent.getPackageName())
                        .build())
                .build();
        return message;
    }

    /**
     * Produces one message per action stored under the content's unique SBN id; the list is empty
     * when the map or that entry is null.
     */
    public static List<Message> getAppActions(AndroidSBNContent androidSBContent, String broadcastFilter) {
        List<Message> messages = new LinkedList<>();

        Map<String, NotificationCompat.Action[]> actionMap = androidSBContent.getActionMap();
         if (actionMap != null) {
             NotificationCompat.Action[] actions = actionMap.get(androidSBContent.getUniqueSBNId());

             if (actions != null) {
                 // Post-incremented inside setActionIndex, which runs before the extra in the same
                 // chain, so "APP_ACTION_ACTION_INDEX" uses index - 1 to match: the first action
                 // gets 0 in both places, the second 1.
                 int index = 0;
                 for (NotificationCompat.Action action : actions) {
                     Message message = new MessageBuilder()
                             .setAction(Message.Action.CREATE_OR_UPDATE)
                             .setPayload(
                                     AndroidSBNActionBuilder.anAndroidSBNAction()
                                             .setType("")
                                             .setActionId(androidSBContent.getUniqueSBNId())
                                             .setActionIndex(index++)
                                             .setTag(androidSBContent.getTag())
                                             .setNotificationId(androidSBContent.getId())
                                             .setBroadcastFilter(broadcastFilter)
                                             .setDestination("android")
                                             .setStringExtra("APP_ACTION_TYPE", "")
                                             .setTitle(action.title.toString())
                                             .setStringExtra("APP_ACTION_ACTION_ID", androidSBContent.getUniqueSBNId())
                                             .setStringExtra("APP_ACTION_ACTION_INDEX", Integer.toString(index - 1))
                                             .setStringExtra("APP_ACTION_TAG", androidSBContent.getTag())
                                             .setStringExtra("APP_ACTION_NOTIFICATION_ID", Integer.toString(androidSBContent.getId()))
                                             .build())
                             .build();
                     messages.add(message);
                 }
             }
         }
        return messages;
    }

    public static String generateNotificationId(AndroidSBNContent androidSBNContent)
    {
        // Joins package, tag and id with hyphens, e.g. "pkg-chat-7"; a null tag becomes the text
        // "null" through string concatenation.
        return androidSBNContent.getPackageName() + "-" + androidSBNContent.getTag() +"-"+androidSBNContent.getId();
    }

    public static StreamItemBuilder notificationForAndroidNotification(AndroidSBNContent androidSBNContent, String broadcastFilter, Context context)
    {
        String packageName = androidSBNContent.getPackageName();

        // Throws RuntimeException if the asset cannot be loaded or parsed.
        JSONObject map = getNotificationFieldMap(context);
        StreamItemBuilder notificationBuilder = new StreamItemBuilder();

        notificationBuilder.setDateCreated(androidSBNContent.getDate());
        notificationBuilder.setNotificationId(generateNotificationId(androidSBNContent));
        notificationBuilder.setPackageName(androidSBNContent.getPackageName());

        // Uses the runtime class, so each AndroidSBNContent subclass selects its own config
        // section; the section keys must equal the simple class names.
        String sbnType = androidSBNContent.getClass().getSimpleName();
        // All three values are read before any setter runs, so a missing sbnType section, or a key
        // absent under both the package and "@default", leaves category, display and vibration
        // type all unset. Names matching no enum constant become null.
        try {
            JSONObject configObject = map.getJSONObject("config").getJSONObject(sbnType);
            String category = getConfigValue(configObject, packageName, "category");
            String displayType = getConfigValue(configObject, packageName, "displayType");
            String vibrationType = getConfigValue(configObject, packageName, "vibrationType");
            notificationBuilder.setNotificationCategory(getEnumFromString(NotificationFilters.Category.class, category));
            notificationBuilder.setDisplayType(getEnumFromString(StreamItem.DisplayType.class, displayType));
            notificationBuilder.setVibrationType(getEnumFromString(StreamItem.VibrationType.class, vibrationType));
        } catch (JSONException ex) {
            ALog.e("JSONException getting config values");
            ex.printStackTrace();
        }

        // A package-specific "fields" block replaces the default one entirely; the two are not
        // merged key by key.
        JSONObject interfaceObject = null;
        try {
            interfaceObject = map.getJSONObject("config").getJSONObject(sbnType).getJSONObject(packageName).getJSONObject("fields");
        } catch (JSONException ex) {
            //no package specific fields, the default ones are used below
        }
        // All four arrays are fetched before any text is set, so a missing array, or a missing
        // default "fields" block, logs the error and leaves all four texts unset.
        try {
            if (interfaceObject == null) {
                interfaceObject = map.getJSONObject("config").getJSONObject(sbnType).getJSONObject("@default").getJSONObject("fields");
            }
            JSONArray overviewTopTextArray = interfaceObject.getJSONArray("overviewTopText");
            JSONArray overviewBottomTextArray = interfaceObject.getJSONArray("overviewBottomText");
            JSONArray detailTitleArray = interfaceObject.getJSONArray("detailTitle");
            JSONArray detailTextArray = interfaceObject.getJSONArray("detailText");

            notificationBuilder.setOverviewTopText(getTextFromMapping(overviewTopTextArray, androidSBNContent))
                    .setOverviewBottomText(getTextFromMapping(overviewBottomTextArray, androidSBNContent))
                    .setDetailTitle(getTextFromMapping(detailTitleArray, androidSBNContent))
                    .setDetailText(getTextFromMapping(detailTextArray, androidSBNContent));
        } catch (JSONException ex) {
            ALog.e("JSONException in bundleForInterace. This should never happen");
            ex.printStackTrace();
        }

        // Dismiss and app actions are attached even when the config lookups above failed.
        notificationBuilder.setDismissAction(getDismissAction(androidSBNContent, broadcastFilter));
        notificationBuilder.setActions(getAppActions(androidSBNContent, broadcastFilter));

        return notificationBuilder;
    }



    /**
     * True only when packageName exactly equals a string in the top-level "ignore" array; a
     * missing or malformed array is logged and treated as not ignored.
     */
    public static boolean shouldIgnore(Context context, String packageName)
    {
        JSONObject notificationFieldMap = getNotificationFieldMap(context);
        try {
            JSONArray packagesToIgnoreArray = notificationFieldMap.getJSONArray("ignore");
            for (int i = 0; i < packagesToIgnoreArray.length(); i++) {
                if (packageName.equals(packagesToIgnoreArray.getString(i))) {
                    return true;
                }
            }
        } catch (JSONException ex) {
            ALog.e("JSONException in shouldIgnore");
        }
        return false;
    }

    private static String getConfigValue(JSONObject object, String packageName, String name) throws JSONException {
        try {
           return object.getJSONObject(packageName).getString(name);
        } catch (JSONException ex) {
            //the packagename was not found in the map, so use the default
            return object.getJSONObject("@default").getString(name);
        }
    }

    /**
     * Matches constant names exactly and case-sensitively; null inputs or an unknown name such as
     * a value differing only in case give null instead of throwing.
     */
    private static <T extends Enum<T>> T getEnumFromString(Class<T> c, String string)
    {
        if( c != null && string != null ) {
            try {
                return Enum.valueOf(c, string);
            } catch(IllegalArgumentException ignored) {
            }
        }
        return null;
    }
}
