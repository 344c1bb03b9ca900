package com.welderix.assist.app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.galteria.data.object.user.ActivityTime;
import com.galteria.data.object.user.Location;
import com.galteria.data.object.user.OlioContact;
import com.galteria.data.object.user.OlioContactBuilder;
import com.galteria.olios.model.SerializedUnitRecordMessagePayload;
import com.galteria.olios.model.record.SerializedRecord;
import com.galteria.util.ALog;
import com.welderix.assist.BuildConfig;
import com.welderix.assist.R;
import com.welderix.assist.app.NotificationAggregatorService;
import com.welderix.assist.app.activities.NotificationAccessActivity;
import com.welderix.assist.app.api.OlioApi;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.api.models.ContactInfo;
import com.welderix.assist.app.detectors.CalendarDetector;
import com.welderix.assist.app.detectors.firmware.FirmwareUpdateHelper;
import com.welderix.assist.app.detectors.status_bar_detectors.NotificationHandlerService;
import com.welderix.assist.app.detectors.web.WebActionListener;
import com.welderix.assist.app.fragments.ConfigWatchFragment;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Utilities to act upon.
 */
public class Utils {
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    public static final Comparator<OlioContact> vipComparator = new Comparator<OlioContact>() {

        @Override
        public int compare(OlioContact lhs, OlioContact rhs) {
            // Null names sort before any non-null name, and two nulls compare equal. For example,
            // (null, "Ann") gives -1 and ("Ann", null) gives 1.
            return lhs.getName() == null && rhs.getName() == null ? 0
                    : lhs.getName() != null && rhs.getName() == null ? 1
                    : lhs.getName() == null ? -1 : lhs.getName().compareTo(rhs.getName());
        }
    };

    private static final String MARKET_URL = "market://details?id=";
    private static final String PLAYSTORE_URL = "https://play.google.com/store/apps/details?id=";

    private static final int MIN_PASSWORD_LENGTH = 8;

    /**
     * Retrieve the list of contacts stored on the device.
     *
     * @param context used to retrieve the contacts.
     * @return list of {@link com.galteria.data.object.user.OlioContact}
     */
    public static ArrayList<OlioContact> retrieveContacts(final Context context) {
        ArrayList<OlioContact> contacts = new ArrayList<>();

        // Step 1. Retrieve only the relevant data, i.e. id, name, image, and number of times contacted
        final LongSparseArray<OlioContactBuilder> people = getPeople(context);

        // Step 2. Collect phone numbers that map to each person
        LongSparseArray<ArrayList<String>> phonePeopleMap = mapPhonesToPeople(context);

        // Step 3. Collect e-mail addresses for each person
        LongSparseArray<ArrayList<String>> mailPeopleMap = mapEmailToPeople(context);

        // Step 4. Update each person's phone and e-mail addresses
        for (int i = 0; i < people.size(); i++) {
            long id = people.keyAt(i);
            OlioContactBuilder contact = people.valueAt(i);
            ArrayList<String> phones = phonePeopleMap.get(id);
            ArrayList<String> emails = mailPeopleMap.get(id);
            // phones or emails are null for a contact with no rows in that table.
            contact.addPhoneNumbers(phones);
            contact.addEmailAddresses(emails);
        }

        // Step 5. Populate the contacts list
        for (int i = 0; i < people.size(); i++) {
            OlioContactBuilder person = people.valueAt(i);
            OlioContact olioContact = person.build();

            // Only add contacts we haven't already seen.
            if (!contacts.contains(olioContact)) {
                contacts.add(olioContact);
            }
        }

        return contacts;
    }

    /**
     * Retrieve a sparse array of all people in the device's contacts.
     *
     * @param context used to retrieve the contacts.
     * @return the sparse array of {@link OlioContactBuilder} indexed by contact id.
     */
    private static LongSparseArray<OlioContactBuilder> getPeople(final Context context) {
        final Uri uri = ContactsContract.Contacts.CONTENT_URI;
        final String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                ContactsContract.Contacts.TIMES_CONTACTED,
        };
        final String sortOrder = String.format("%s DESC", ContactsContract.Contacts.TIMES_CONTACTED);

        final LongSparseArray<OlioContactBuilder> people = new LongSparseArray<>();

        // A null context yields an empty array. It does not throw.
        if (null != context) {
            final ContentResolver contentResolver = context.getContentResolver();
            final Cursor cursor = contentResolver.query(uri, projection, null, null, sortOrder);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                    int priority = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED));
                    OlioContactBuilder contactBuilder = OlioContactBuilder
                            .anOlioContact()
                            .setName(name)
                            .setPhotoUri(photoUri)
                            .setPriority(priority)
                            .setIsGroup(false);
                    // If the cursor repeats an id, the later row replaces the earlier builder.
                    people.put(id, contactBuilder);
                }
                cursor.close();
            }
        }

        return people;
    }

    /**
     * Create a sparse array of the phone numbers for each contact.
     *
     * @param context used to access contact phone data.
     * @return a map of persons and their phone numbers.
     */
    private static LongSparseArray<ArrayList<String>> mapPhonesToPeople
    (final Context context) {
        final Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        final String projection[] = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER
        };

        final LongSparseArray<ArrayList<String>> result = new LongSparseArray<>();

        if (null != context) {
            final ContentResolver contentResolver = context.getContentResolver();
            final Cursor cursor = contentResolver.query(uri, projection, null, null, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String normalizedNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    ArrayList<String> numbers = result.get(id);
                    // An entry is created even when the number is then skipped, so a contact with
                    // only blank numbers maps to an empty list.
                    if (null == numbers) {
                        numbers = new ArrayList<>();
                        result.put(id, numbers);
                    }
                    // The normalized form is preferred and the raw number is the fallback. Empty
                    // results are not added.
                    if (null == normalizedNumber) {
                        normalizedNumber = number;
                    }
                    if (null != normalizedNumber && !normalizedNumber.isEmpty()) {
                        numbers.add(normalizedNumber);
                    }
                }
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Create a sparse array of the e-mail addresses for each contact.
     *
     * @param context used to access contact e-mail addresses.
     * @return a map of persons and their e-mail addresses.
     */
    private static LongSparseArray<ArrayList<String>> mapEmailToPeople
    (final Context context) {
        final Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        final String projection[] = {
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.ADDRESS,
        };

        final LongSparseArray<ArrayList<String>> result = new LongSparseArray<>();

        if (null != context) {
            final ContentResolver contentResolver = context.getContentResolver();
            final Cursor cursor = contentResolver.query(uri, projection, null, null, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                    String address = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                    ArrayList<String> addresses = result.get(id);
                    if (null == addresses) {
                        addresses = new ArrayList<>();
                        result.put(id, addresses);
                    }
                    // Null addresses are added as they are. Nothing is filtered here.
                    addresses.add(address);
                }
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Retrieve a full list of usable contact info found in the contacts list.
     *
     * @param context used to retrieve the contacts.
     * @return list of contact info including name, photo, type, and full address
     */
    public static ArrayList<ContactInfo> retrieveContactInfo(final Context context) {
        ArrayList<ContactInfo> contacts = new ArrayList<>();
        String[] projection = {
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.PHOTO_THUMBNAIL_URI,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, // data1
                ContactsContract.CommonDataKinds.StructuredPostal.TYPE, // data2
                ContactsContract.CommonDataKinds.StructuredPostal.LABEL //data3
        };
        // Only postal-address rows are selected. A contact with two addresses yields two
        // ContactInfo entries.
        String selection = String.format(ContactsContract.Data.MIMETYPE + "=?");
        String[] selectionArgs = {ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
        // Rows are sorted by name, then by address type, so one person's addresses stay together.
        String sortOrder = String.format("%s ASC, %s ASC", ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.StructuredPostal.TYPE);

        if (null != context) {
            final ContentResolver contentResolver = context.getContentResolver();
            final Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    String photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.PHOTO_THUMBNAIL_URI));
                    String address = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                    int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                    String label;
                    switch (type) {
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
                            // A custom type takes the user's own label, which may be null.
                            label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
                            break;
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                            label = context.getString(R.string.home);
                            break;
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                            label = context.getString(R.string.work);
                            break;
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
                        // Any type not listed here is labelled "other".
                        default:
                            label = context.getString(R.string.other);
                            break;
                    }
                    contacts.add(new ContactInfo(name, photoUri, address, label));
                }
                cursor.close();
            }
        }

        return contacts;
    }

    /**
     * Retrieve full list of visible calendars on a user's device.
     *
     * @param context to get the Content Resolver
     * @return list of calendar names
     */
    public static ArrayList<String> retrieveCalendars(final Context context) {
        final ArrayList<String> calendarList = new ArrayList<>();
        if (null != context) {
            final Uri uri = CalendarContract.Calendars.CONTENT_URI;
            final String[] projection = {
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                    CalendarContract.Calendars.VISIBLE,
            };
            // Hidden calendars are excluded by the query itself.
            final String selection = String.format("%s = 1", CalendarContract.Calendars.VISIBLE);
            final ContentResolver contentResolver = context.getContentResolver();
            final Cursor cursor = contentResolver.query(uri, projection, selection, null, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    final String name = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
                    calendarList.add(name);
                }
                cursor.close();
            }
        }
        return calendarList;
    }

    /**
     * Display a toast message at the top of the screen.
     *
     * @param text The text to show. Can be formatted text.
     * @param context used to access resources.
     */
    public static void showToastMessage(final Context context, final CharSequence text) {
        // context must not be null. Resources are read from it below.
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        final Resources resources = context.getResources();
        final int yOffset = resources.getDimensionPixelOffset(R.dimen.toast_y_offset);
        toast.setGravity(Gravity.TOP, 0, yOffset);
        toast.show();
    }

    /**
     * Check if a password is valid.
     * @param password to verify.
     * @return true if password follows the standard password rules.
     */
    public static boolean isValidPassword(final String password) {
        // The rules are at least 8 characters, one uppercase ASCII letter and one digit.
        // "Password1" passes and "password1" fails. A null password throws.
        return password.length() >= MIN_PASSWORD_LENGTH && password.matches(".*[A-Z].*") &&
                password.matches(".*\\d.*");
    }

    /**
     * Show the keyboard in some time.
     * @param activity Which activity will have the keyboard shown.
     * @param focus Which view has focus for input.
     */
    public static void showKeyboardDelayed(@NonNull final Activity activity, @NonNull final View focus) {
        Resources resources = activity.getResources();
        final int delay = resources.getInteger(R.integer.keyboard_delay);
        // The delay comes from resources. The runnable runs later on the view's thread, even if
        // the view has lost focus by then.
        focus.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(activity, focus);
            }
        }, delay);
    }

    /**
     * Show the keyboard for a given view.
     * @param activity Which activity will have the keyboard shown.
     * @param focus Which view has focus for input.
     */
    public static void showKeyboard(@NonNull final Activity activity, @Nullable View focus) {
        // With no view given, the activity's current focus is used. If nothing has focus, nothing
        // happens.
        if (focus == null) {
            focus = activity.getCurrentFocus();
            if (focus == null) {
                return;
            }
        }
        // The keyboard is only requested if the view actually took focus.
        if (focus.requestFocus()) {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hide the keyboard.
     * @param activity the activity to show/hide the keyboard.
     */
    public static void hideKeyboard(@NonNull final Activity activity) {
        // Nothing happens when no view has focus, because there is no window token to hide from.
        View view = activity.getCurrentFocus();
        if (null != view) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Applies the extra large typeface, all caps and the extra large text size
     * to every text view in the toolbar.
     *
     * @param res Resources holding the font name and text size.
     * @param toolbar The toolbar to fix.
     */
    public static void fixToolbarTypefaceHack(final Resources res, final Toolbar toolbar) {
        final String fontName = res.getString(R.string.extra_large_typeface);
        final Typeface typeface = TypefaceUtils.load(res.getAssets(), fontName);
        // The size is already in pixels, so COMPLEX_UNIT_PX below avoids scaling it a second time.
        final float textSize = res.getDimensionPixelSize(R.dimen.extra_large_text_size);
        final int childCount = toolbar.getChildCount();
        // Only direct children are changed. Text views nested deeper keep their style.
        for (int i = 0; i < childCount; i++) {
            final View v = toolbar.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
                ((TextView) v).setAllCaps(true);
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    public static boolean isNotificationAccessGranted(@NonNull final Context context) {
        final String packageName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        // Access counts as granted when the package name appears anywhere in the setting's value.
        // A missing setting means not granted.
        return null != flat && flat.contains(packageName);
    }

    public static void startServices(final @NonNull Context context, final boolean showWarningDialog) {
        ALog.d("startServices");

        final Intent notificationAggregatorServiceIntent = new Intent(context, NotificationAggregatorService.class);
        context.startService(notificationAggregatorServiceIntent);
        final Intent webActionIntent = new Intent(context, WebActionListener.class);
        context.startService(webActionIntent);
        context.startService(new Intent(context, CalendarDetector.class));

        boolean notificationAccessGranted = isNotificationAccessGranted(context);
        boolean notificationHandlerRunning = isServiceRunning(context, NotificationHandlerService.class.getName());

        // This block runs only when the build's log level is debug or lower. The crash check and
        // the second running check only happen there.
        if (BuildConfig.LOG_LEVEL.value <= ALog.Level.D.value) {
            ALog.d("Notification access %s", notificationAccessGranted ? "granted." : "denied.");
            boolean aggregatorServiceRunning = isServiceRunning(context, NotificationAggregatorService.class.getName());
            ALog.d("NotificationAggregatorService %s running", aggregatorServiceRunning ? "is" : "is not");
            ALog.d("NotificationHandlerService %s running", notificationHandlerRunning ? "is" : "is not");
            boolean serviceCrashed = didServiceCrash(context, NotificationHandlerService.class.getName());
            if (serviceCrashed) {
                ALog.d("it appears to have crashed");
            }
        }

        // The choice depends on whether the listener service is running, not on whether access is
        // granted.
        if (!notificationHandlerRunning) {
            // The notification listener isn't running: either open the access screen or
            // post a notification that leads to the notification listener settings.
            if (showWarningDialog) {
                ALog.v("showing notification access activity");
                Intent intent = new Intent(context, NotificationAccessActivity.class);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else {
                ALog.v("creating notification");
                final Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If access is granted but the listener is not running, the text asks the user to
                // toggle access. Otherwise it asks the user to enable it.
                final String notificationText = context.getString(notificationAccessGranted ? R.string.toggle_notification_access_notification :
                        R.string.enable_notification_access_notification);
                final Bitmap largeIcon = BitmapFactory.decodeResource(
                        context.getResources(),
                        R.drawable.startup_logo);
                final PendingIntent pendingIntent =
                        PendingIntent.getActivity(
                                context,
                                0,
                                intent,
                                PendingIntent.FLAG_ONE_SHOT);

                final Notification notification = new Notification.Builder(context)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(notificationText)
                        .setSmallIcon(R.drawable.startup_logo)
                        .setLargeIcon(largeIcon)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();

                final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 0 replaces any earlier notification of this kind instead of
                // stacking another.
                notificationManager.notify(0, notification);
            }
        }
    }

    public static void startServices(final @NonNull Context context) {
        ALog.d("startServices");
        // The default shows the access activity, not the notification.
        startServices(context, true);
    }

    public static void stopServices(@NonNull Context context) {
        ALog.d("stopServices");

        final Intent serviceIntent = new Intent(context, NotificationAggregatorService.class);
        final Intent webActionIntent = new Intent(context, WebActionListener.class);
        context.stopService(serviceIntent);
        context.stopService(webActionIntent);
    }

    /**
     * Determine if a particular service crashed.
     * @param context to retrieve system services.
     * @param serviceClassName of the service to check.
     * @return true if it crashed.
     */
    public static boolean didServiceCrash(@NonNull Context context, @NonNull String serviceClassName) {
        boolean crashed = false;

        // The warning does not return. Execution continues with the given name.
        if (null == serviceClassName || serviceClassName.isEmpty()) {
            ALog.w("Must provide service name.");
        }

        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        final List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (null != services) {
            for (ActivityManager.RunningServiceInfo serviceInfo : services) {
                // A service that is not listed at all reports false here, as if it never crashed.
                if (serviceClassName.equals(serviceInfo.service.getClassName()) && serviceInfo.crashCount > 0) {
                    crashed = true;
                    break;
                }
            }
        }
        return crashed;
    }

    public static boolean isServiceRunning(@NonNull Context context, @NonNull String serviceClassName) {
        boolean isRunning = false;

        if (null == serviceClassName || serviceClassName.isEmpty()) {
            ALog.w("Must provide service name.");
        }

        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        final List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (null != services) {
            for (ActivityManager.RunningServiceInfo serviceInfo : services) {
                // The match is on the full class name, so the caller must pass getName(), not the
                // simple name.
                if (serviceClassName.equals(serviceInfo.service.getClassName())) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    public static void launchPlayStore(final Context context) {
        final String appPackageName = context.getPackageName();
        try {
            // The market scheme opens the store app. If no app handles it, the web page is the
            // fallback.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAYSTORE_URL + appPackageName)));
        }
    }

    /**
     * Checks if an item is protected; if so, it should not be modifiable or removable.
     * @param o item to check.
     * @return true if protected.
     */
    public static boolean isItemProtected(Context context, Object o) {
        // Only Location and ActivityTime can be protected. Every other type, and null, returns
        // false.
        boolean isProtected = false;
        if (o instanceof Location) {
            String name = ((Location) o).getDisplayName();
            // The match is against localized strings and ignores case, so "HOME" matches the
            // "home" resource in English.
            isProtected = null != name &&
                    (name.equalsIgnoreCase(context.getString(R.string.home)) ||
                    name.equalsIgnoreCase(context.getString(R.string.work)));
        } else if (o instanceof ActivityTime) {
            String name = ((ActivityTime) o).getName();
            isProtected = null != name &&
                    name.equalsIgnoreCase(context.getString(R.string.sleep));
        }
        return isProtected;
    }

    /**
     * Takes a display address and splits it into an array of two address line strings.
     * If the address contains no ", " it is returned as a single line. Otherwise, the first
     * line holds the address up to the first ", " and the second line holds everything
     * after it (including any additional commas). A null address yields the
     * "not applicable" text as its first line.
     *
     * @param address The display address.
     * @return An array of address lines for display on screen.
     */
    public static String[] buildAddressArray(Context context, String address){
        // The result always has two elements. Unused lines stay empty strings.
        String[] addressArray = new String[]{"",""};

        if(address == null) {
            addressArray[0] = context.getString(R.string.not_applicable);
        } else {
            // Only a comma followed by a space splits the address. For example, "1 Main St,
            // Springfield, IL" gives "1 Main St" and "Springfield, IL", while "a,b" stays on one
            // line.
            int firstComma = address.indexOf(", ");

            if (firstComma >= 0) {
                addressArray[0] = address.substring(0, firstComma);
                addressArray[1] = address.substring(firstComma + 2);
            } else {
                addressArray[0] = address;
            }
        }
        return addressArray;
    }

    /**
     * Unpairs the Oauth user's wearable with this device, showing correct
     * error messages when appropriate.
     * @param context Used to display Toast messages
     * @param configWatchCallbacks The callbacks for the ConfigWatchFragment
     * @param mac MAC address of the watch that needs to be unpaired
     */
    public static void unpairDevice(final Context context, final ConfigWatchFragment.ConfigWatchCallbacks configWatchCallbacks, final String mac) {
        // The device is resolved before the network call so both callback paths unpair the same
        // device.
        final BluetoothDevice device = configWatchCallbacks.getDevice(mac);
        OlioApi.getInstance().unregisterUnit(mac, new Callback<Response>() {
            @Override
            public void success(Response body, Response response) {
                ALog.i("Successfully unregistered device.");
                unpairPhone(context, device, configWatchCallbacks);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // -1 stands for "no HTTP response", such as a network failure, and falls to the
                // default branch.
                int responseCode = retrofitError != null && retrofitError.getResponse() != null ? retrofitError.getResponse().getStatus() : -1;

                switch (responseCode) {
                    // A 401 means the unit belongs to someone else. The local bond and data are
                    // still cleared so the phone is not left paired.
                    case 401:
                        showToastMessage(context, context.getResources().getString(R.string.watch_claimed_by_another_user));
                        unpairPhone(context, device, configWatchCallbacks);
                        ALog.d("Failed to unregister but unpairing phone anyway");
                        break;
                    // Any other failure leaves the phone paired and the local data intact.
                    default:
                        showToastMessage(context, context.getResources().getString(R.string.unable_to_unpair_watch));
                        ALog.e("Failed to unregister the unit: " + (retrofitError == null ? "unknown reason" : retrofitError));
                        break;
                }
            }
        });
    }

    private static void unpairPhone(Context context, BluetoothDevice device, ConfigWatchFragment.ConfigWatchCallbacks configWatchCallbacks) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Bluetooth has to be on to remove the bond
        if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
            showToastMessage(context, context.getResources().getString(R.string.unable_to_unpair_watch_no_bluetooth_connection));
        } else {
            try {
                // removeBond is reached by reflection. Any failure, including a missing method,
                // shows an error and returns before any watch data is cleared.
                Method m = device.getClass().getMethod("removeBond", (Class[]) null);
                m.invoke(device, (Object[]) null);
            } catch (Exception e) {
                showToastMessage(context, context.getResources().getString(R.string.unable_to_unpair_watch));
                ALog.e("Unable to unpair watch", e);
                return;
            }

            // Clear watch data
            FirmwareUpdateHelper.getInstance().removeAllFirmwareTransfers();
            // Watch data is only cleared after the bond removal succeeded, so a failed unpair
            // keeps everything.
            SerializedUnitRecordMessagePayload.deleteAll(context.getContentResolver());
            SerializedRecord.deleteByType("do-not-disturb", context.getContentResolver());
            SerializedRecord.deleteByType("watch-ui", context.getContentResolver());

            // Delete unit id from the user manager
            UserManager.getInstance().updateUnitId(null);

            // Remove the sticky watch version and firmware broadcasts
            context.removeStickyBroadcast(new Intent("com.welderix.assist.intent.action.WATCH_VERSION"));
            // Removing these sticky broadcasts stops later receivers from getting the version and
            // firmware state of the unpaired watch.
            context.removeStickyBroadcast(new Intent("com.welderix.assist.intent.action.FIRMWARE_AVAILABLE"));

            // Refresh settings
            configWatchCallbacks.handleUnpairing();
        }
    }

    /**
     * Generate the new secret key from the oauth token and MAC address
     * @param oauthToken Is the oauth token we use for authorizing web requests
     * @param macAddress Is the mac address of the paired watch
     * @return the hex string encoding of the new secret key to use
     */
    public static String generateSecretKey(String oauthToken, String macAddress) {
        // Derives a key deterministically from the token and MAC. The same inputs always give the
        // same hex string, so editing any digit string, the loop order or the SHA type changes
        // every key this method produces. An empty token or MAC makes a modulo below divide by
        // zero and throws ArithmeticException.
        int pi = 0;
        int pie = 0;
        int index = 0;
        int secretIndex = 0;

        // Digits of pi (without decimal point)
        final String PI_STR = "314159265358979323846264338327950288419716939937510582097494459230781640628620899862803482534211706798214808651328230664709384460955058223172535940812";
        // Digits of Euler's number (without decimal point)
        final String EULER_STR = "271828182845904523536028747135266249775724709369995957496696762772407663035354759457138217852516642742746639193200305992181741359662904357290033429526";
        // Digits of the golden ratio (without decimal point)
        final String PHI_STR = "161803398874989484820458683436563811772030917980576286213544862270526046281890244970720720418939113748475408807538689175212663386222353693179318006076";

        char[] pie_array = EULER_STR.toCharArray();
        char[] pi_array = PI_STR.toCharArray();
        char[] phi_array = PHI_STR.toCharArray();

        char[] mac_array = macAddress.toCharArray();
        char[] secret_array = oauthToken.toCharArray();

        // Loop through the digits of PHI and use them to determine which character to swap out
        for (char c : phi_array) {
            // numeric value of the current phi digit
            int phi_int_value = Character.getNumericValue(c);

            // increment the pi and euler index counters
            pie+=phi_int_value;
            // Both counters advance by the same phi digit. A zero digit leaves them in place, so
            // that step re-reads the same pi and e digits.
            pi += phi_int_value;

            // add the numeric value of the pi digit at the pi counter
            // to determine the new index (staying within bounds of the mac)
            index += Character.getNumericValue(pi_array[pi]);
            // The bound is the MAC's current length, which falls by one each step. Reducing here
            // keeps the index valid before the deletion below.
            index = index % mac_array.length;

            // add the numeric value of the euler digit at the euler counter
            // to determine the new index (staying within bounds of the secret)
            secretIndex += Character.getNumericValue(pie_array[pie]);
            // The bound is the secret's current length, which grows each step. The index is always
            // below that length, so insertion never lands at the very end.
            secretIndex = secretIndex % secret_array.length;

            // Get the character at the index that's random based on pi
            char val = mac_array[index];
            // Delete this value from the mac address
            mac_array = deleteValueAtIndex(mac_array, index);
            // Add the value at the random index that's based on e
            secret_array = addValueAtIndex(secret_array, secretIndex, val);

            // if the mac is empty exit
            if (mac_array.length == 0) {
                // This exit is the normal one. Without it the next modulo would divide by the zero
                // MAC length.
                break;
            }
        }

        return getShaDigest(String.valueOf(secret_array), "SHA-256");
    }

    /**
     * Returns the hex SHA digest
     * @param secret Secret key
     * @param shaType Type of SHA digest
     * @return Hex SHA digest
     */
    private static String getShaDigest(final String secret, final String shaType) {
        StringBuffer sb=new StringBuffer();
        try {
            final MessageDigest md = MessageDigest.getInstance(shaType);
            // getBytes() uses the platform default charset, so the digest depends on that encoding
            // for non-ASCII secrets.
            md.update(secret.getBytes());

            byte byteData[] = md.digest();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits, and dropping the first keeps a zero-padded
                // pair. For example 0x0a becomes "10a" and then "0a". SHA-256 yields 32 bytes, so
                // the result is 64 characters.
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
        } catch (NoSuchAlgorithmException e) {
            // On an unknown algorithm the method returns an empty string instead of throwing.
            ALog.e(shaType + " digest Error, no such algorithm exception: " + e);
        }

        return sb.toString();
    }

    /**
     * Delete a value in a character array
     * @param array Array of characters
     * @param index Index to remove value
     * @return the character array with the value deleted
     */
    private static char[] deleteValueAtIndex(char[] array, int index) {
        // The index must be in [0, length). For example, [a,b,c] at index 1 gives [a,c].
        char[] newArray = new char[array.length - 1];
        for (int i = 0; i < index; i++) {
            newArray[i] = array[i];
        }
        for (int i = index + 1; i < array.length; i++) {
            newArray[i - 1] = array[i];
        }

        return newArray;
    }

    /**
     * Add value in array
     * @param array Array of characters
     * @param index Index to add value at
     * @param val Value to add
     * @return the character array with that includes the new value
     */
    private static char[] addValueAtIndex(char[] array, int index, char val) {
        // The index may run from 0 to length inclusive, and length appends. For example, [a,b] at
        // index 1 with 'x' gives [a,x,b].
        char[] newArray = new char[array.length + 1];
        for(int i = 0; i < index; i++) {
            newArray[i] = array[i];
        }
        newArray[index] = val;
        for(int i = index; i < array.length; i++) {
            newArray[i + 1] = array[i];
        }

        return newArray;
    }
}
