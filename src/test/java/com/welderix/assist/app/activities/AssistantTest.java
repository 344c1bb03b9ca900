/*
 * Walks the assistant wizard as a user would. PhoneProvider serves contacts and calendars from an
 * in-memory SQLite database that setUp creates and seeds, registered under both authorities, and
 * ShadowPhoneGeocoder returns whatever addresses a test puts in its static list. Before launch,
 * tests store records that mark steps done, since the wizard opens on the first step whose stored
 * setting is missing or unusable. Helpers idle the main looper after each action, and tests assert
 * on the step fragment shown and on what landed in the record store. Rotation tests recreate the
 * activity, some while AsyncTask work is held back, and wait on the activity's
 * mIsPersonalInfoRetrieved flag before reading the restored step.
 */
package com.welderix.assist.app.activities;

import static com.welderix.assist.app.api.AppDriver.screen;
import static com.welderix.assist.app.api.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.olio_updates.WatchUIEnable;
import com.galteria.data.object.user.ActivityTime;
import com.galteria.data.object.user.ActivityTimeBuilder;
import com.galteria.data.object.user.ActivityTimes;
import com.galteria.data.object.user.CalendarSettings;
import com.galteria.data.object.user.FavoriteContacts;
import com.galteria.data.object.user.Location;
import com.galteria.data.object.user.LocationBuilder;
import com.galteria.data.object.user.Locations;
import com.galteria.data.object.user.OlioContact;
import com.galteria.data.object.user.OlioContactBuilder;
import com.galteria.data.object.user.TransportationSettings;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.welderix.assist.R;
import com.welderix.assist.app.api.AppDriver;
import com.welderix.assist.app.fragments.AssistantBaseFragment;
import com.welderix.assist.app.fragments.AssistantCalendarSelectionFragment;
import com.welderix.assist.app.fragments.AssistantConfirmLocationFragment;
import com.welderix.assist.app.fragments.AssistantContactLocationFragment;
import com.welderix.assist.app.fragments.AssistantLocationFragment;
import com.welderix.assist.app.fragments.AssistantNotificationAccessFragment;
import com.welderix.assist.app.fragments.AssistantSetupCompleteFragment;
import com.welderix.assist.app.fragments.AssistantSleepTimesFragment;
import com.welderix.assist.app.fragments.AssistantTransportationFragment;
import com.welderix.assist.app.fragments.AssistantUserLocationFragment;
import com.welderix.assist.app.fragments.AssistantVIPSelectionFragment;
import com.welderix.assist.app.views.SetupInputView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.robolectric.util.ReflectionHelpers;

/**
 * The assistant wizard (AssistantActivity and its steps), run as a user walks it: the phone's
 * contacts, owner profile and calendars come from providers seeded below, places from the Play
 * services stand-in's place data, and choices land in the app's record store.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {

    /** The phone's contacts and calendar providers: one table per URI path ("data/phones" is data_phones). */
    public static class PhoneProvider extends ContentProvider {
        /**
         * One in-memory database per provider instance; setUp creates a fresh provider for each
         * test, so seeded rows do not carry over.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The URI path without its leading slash, with slashes turned into underscores, names
            // the table: "/data/phones" becomes data_phones. Selection and sort pass through
            // unchanged, and there is no grouping.
            return db.query(uri.getPath().substring(1).replace('/', '_'), projection, selection, args, null, null, sort);
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes change nothing; they return null or 0.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The phone's geocoder service: the address of wherever the phone is. */
    @Implements(Geocoder.class)
    public static class ShadowPhoneGeocoder {
        /**
         * Static so a test can set the reply before the wizard asks; setUp resets it because it
         * outlives each test.
         */
        static List<Address> sAddresses = new ArrayList<>();
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns the whole list.
            return sAddresses;
        }
    }

    private PhoneProvider phone;
    private ContentResolver cr;
    private ActivityController<AssistantActivity> controller;
    private AssistantActivity activity;

    @Before
    public void setUp() {
        ShadowPhoneGeocoder.sAddresses = new ArrayList<>();
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        // One provider serves both the contacts and the calendar authorities; their tables have
        // distinct names in the one database.
        phone = Robolectric.buildContentProvider(PhoneProvider.class).create().get();
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, phone);
        ShadowContentResolver.registerProviderInternal(CalendarContract.AUTHORITY, phone);
        // Contacts go in with times_contacted 9, 5 and 1, in that order. One contact's phone has a
        // NULL normalized number in data4, only one contact has an email, and only one has a
        // postal address. Of the three calendars, one has visible set to 0.
        sql("CREATE TABLE contacts (_id INTEGER, lookup TEXT, display_name TEXT, photo_thumb_uri TEXT, times_contacted INTEGER)",
                "CREATE TABLE data_phones (contact_id INTEGER, data1 TEXT, data4 TEXT)",
                "CREATE TABLE data_emails (contact_id INTEGER, data1 TEXT)",
                "CREATE TABLE data (display_name TEXT, photo_thumb_uri TEXT, mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT)",
                "CREATE TABLE profile_data (data1 TEXT, data2 INTEGER)",
                "CREATE TABLE calendars (calendar_displayName TEXT, visible INTEGER)",
                // three contacts, most contacted first as the provider is asked; Bob's address is a known place
                "INSERT INTO contacts VALUES (2, 'b', 'Dana Scott', NULL, 9), (1, 'a', 'Anna Berg', NULL, 5), (3, 'c', 'Bob Ray', NULL, 1)",
                "INSERT INTO data_phones VALUES (1, '555-0101', '+15550101'), (2, '555-0102', NULL), (3, '555-0103', '+15550103')",
                "INSERT INTO data_emails VALUES (1, 'anna@example.com')",
                "INSERT INTO data VALUES ('Bob Ray', NULL, '" + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
                        + "', '350 Fifth Avenue, New York', 2, NULL)",
                "INSERT INTO calendars VALUES ('Personal', 1), ('Team', 1), ('Holidays', 0)");
        // The notification-listener setting names the app's handler service, so the access step
        // counts as done; tests that need that step set it to "".
        Settings.Secure.putString(cr, "enabled_notification_listeners",
                "com.welderix.assist/com.welderix.assist.app.detectors.status_bar_detectors.NotificationHandlerService");
    }

    @Test
    public void reopenedWizardSkipsEveryStepAlreadyDone() {
        // Every step's setting is stored before launch, each in a usable form.
        storeVips("Anna Berg");
        storeCalendars("Team");
        storeSleep(1380, 420);
        storeLocation("Work", "350 Fifth Avenue, New York, NY 10118, United States");
        storeLocation("Home", "10 Downing Street, London SW1A 2AA, United Kingdom");
        storeTransportation("Car");

        launch();

        assertTrue(step() instanceof AssistantSetupCompleteFragment);
        // The completion step reports stage 7.
        assertEquals(7, ((AssistantBaseFragment) step()).getStage());
        // The toolbar's skip item is hidden on the completion step.
        assertFalse(skipItemVisible());
    }

    @Test
    public void onlyStepsWithUsableStoredSettingsAreSkipped() {
        storeVips("Anna Berg");
        storeCalendars(); // an empty list is not a choice
        storeSleep(0, 0); // 0 to 0 is unset
        storeLocation("Work", null); // a place without an address is not set
        storeLocation("Home", "10 Downing Street, London SW1A 2AA, United Kingdom");
        storeTransportation();

        launch();
        // VIPs are stored, so the wizard opens on calendars.
        assertTrue(step() instanceof AssistantCalendarSelectionFragment);
        skip();
        assertTrue(step() instanceof AssistantSleepTimesFragment);
        skip();
        // The location step fills its title after it opens, so the title is polled instead of read
        // at once.
        waitFor(() -> view(R.id.title) != null && text(R.id.title).equals("Where is work?"));
        assertTrue(skipItemVisible());
        skip(); // skipping work goes on to home, which is done
        assertTrue(step() instanceof AssistantTransportationFragment);
        skip();
        assertTrue(step() instanceof AssistantSetupCompleteFragment);
    }

    @Test
    public void leavingForNotificationSettingsPostsAReminderUnlessTheUserComesBack() {
        // With no listener enabled, the wizard opens on the notification-access step.
        Settings.Secure.putString(cr, "enabled_notification_listeners", "");
        launch();
        assertTrue(step() instanceof AssistantNotificationAccessFragment);

        // Proceed opens the system notification-listener settings screen.
        click(R.id.proceed);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
        controller.pause().stop();
        // Ten seconds away, less than the reminder's 30-second delay.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        controller.restart().resume(); // back within 30 s: no reminder
        // After the return, even a further 60 seconds posts no reminder, so returning cancels it.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        click(R.id.proceed);
        controller.pause().stop();
        // Left again for the full 30 seconds: the reminder is now posted.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Notification reminder = shadowOf(notifications).getNotification(0);
        assertEquals("Tap to continue setting up your assistant.", shadowOf(reminder).getContentText());
        // Tapping the reminder would open AssistantActivity again.
        assertEquals(AssistantActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        // The enabled component's class path differs from the one in setUp, and it still counts as
        // granted once the wizard resumes.
        Settings.Secure.putString(cr, "enabled_notification_listeners", "com.welderix.assist/x.NotificationHandlerService");
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        // On return the access row shows as activated, and proceed moves on to VIP selection.
        assertTrue(view(R.id.notification_access).isActivated());
        click(R.id.proceed);
        assertTrue(step() instanceof AssistantVIPSelectionFragment);
    }

    @Test
    public void twoVipsAreChosenThroughTheFilterAndTheSelectedOnlySwitch() {
        launch();
        assertTrue(step() instanceof AssistantVIPSelectionFragment);
        assertEquals(View.VISIBLE, view(R.id.vip_explanation).getVisibility());
        // Proceeding past the explanation hides it and shows the contact list, which fills in
        // asynchronously.
        click(R.id.vip_proceed);
        assertEquals(View.GONE, view(R.id.vip_explanation).getVisibility());
        ListView list = view(R.id.vip_list);
        waitFor(() -> list.getCount() == 3);
        // The list is sorted by name, not in the times-contacted order the rows were inserted in.
        assertEquals(Arrays.asList("Anna Berg", "Bob Ray", "Dana Scott"), names(list));

        // "an" matches two of the three names, ignoring case.
        type(R.id.filter, "an");
        assertEquals(Arrays.asList("Anna Berg", "Dana Scott"), names(list));
        // Position 1 of the filtered list is the second match; choosing it restores the full list
        // of three.
        tap(list, 1); // choosing clears the filter
        assertEquals(3, list.getCount());
        // Position 0 of the full list is the first name alphabetically; with the earlier pick that
        // makes two chosen.
        tap(list, 0);
        // The selected-only switch lists just the two chosen contacts, still in name order.
        click(R.id.show_selected_contacts);
        assertEquals(Arrays.asList("Anna Berg", "Dana Scott"), names(list));
        click(R.id.proceed);

        assertTrue(step() instanceof AssistantCalendarSelectionFragment);
        List<OlioContact> vips = FavoriteContacts.get(cr).getFavoriteContacts();
        assertEquals(2, vips.size());
        // VIPs are stored in the order chosen: the contact tapped first is first.
        assertEquals("Dana Scott", vips.get(0).getName());
        // The stored phone number is the data1 value; that contact's data4 is NULL.
        assertEquals(Collections.singletonList("555-0102"), vips.get(0).getPhoneNumbers());
        // The second VIP keeps the one email seeded for it.
        assertEquals(Collections.singletonList("anna@example.com"), vips.get(1).getEmailAddresses());
    }

    @Test
    public void noVipChosenAsksToConfirmSkipping() {
        launch();
        click(R.id.vip_proceed);
        // Proceeding with nothing chosen shows the skip confirmation and stays on the VIP step.
        click(R.id.proceed);
        assertEquals(View.VISIBLE, view(R.id.skip_confirmation).getVisibility());
        assertTrue(step() instanceof AssistantVIPSelectionFragment);
        click(R.id.cancel_skip);
        assertEquals(View.GONE, view(R.id.skip_confirmation).getVisibility());

        click(R.id.proceed);
        // Confirming the skip moves on and stores an empty VIP list.
        click(R.id.confirm_skip);
        assertTrue(step() instanceof AssistantCalendarSelectionFragment);
        assertTrue(FavoriteContacts.get(cr).getFavoriteContacts().isEmpty());
    }

    @Test
    public void oneOfTheVisibleCalendarsIsChosen() {
        storeVips("Anna Berg");
        launch();
        ListView list = view(R.id.calendar_list);
        // Only the two calendars with visible = 1 are listed, in the provider's row order.
        waitFor(() -> list.getCount() == 2);
        assertEquals("Personal", list.getItemAtPosition(0));
        assertEquals("Team", list.getItemAtPosition(1));
        // A calendar is stored by its display name, here "Team".
        tap(list, 1);
        click(R.id.proceed);

        assertTrue(step() instanceof AssistantSleepTimesFragment);
        assertEquals(Collections.singletonList("Team"), CalendarSettings.get(cr).getCalendarIdentifiers());
    }

    @Test
    public void sleepFromElevenPmToSevenAmIsStoredForEveryDay() {
        storeVips("Anna Berg");
        storeCalendars("Team");
        launch();
        // A wheel turned 0 rows is only read: the defaults show hour 10 and waking minute 30.
        assertEquals(10, wheel(R.id.sleeping_hour, 0)); // default 10:00 PM - 6:30 AM
        assertEquals(30, wheel(R.id.waking_minute, 0));
        // One row down moves sleep from 10 to 11 PM and wake from 6 to 7.
        wheel(R.id.sleeping_hour, 1);
        wheel(R.id.waking_hour, 1);
        // Six rows back takes the minute from 30 to 0, so each row is 5 minutes: 30 − 6 × 5 = 0.
        wheel(R.id.waking_minute, -6);
        click(R.id.proceed);

        assertTrue(step() instanceof AssistantLocationFragment);
        ActivityTime sleep = ActivityTimes.get(cr).getActivityTime("Sleep");
        // Stored as minutes since midnight: 23 × 60 = 1380 start and 7 × 60 = 420 end, the values
        // storeSleep is given elsewhere.
        assertEquals(23 * 60, sleep.getStart());
        assertEquals(7 * 60, sleep.getEnd());
        assertTrue(sleep.isOnMonday() && sleep.isOnWednesday() && sleep.isOnSaturday() && sleep.isOnSunday());
    }

    @Test
    public void onlyAmSleepWithPmWakeAsksForConfirmation() {
        storeVips("Anna Berg");
        storeCalendars("Team");
        launch();
        wheel(R.id.sleeping_hour, 2); // 10 PM past 11 to 12: midnight, AM
        // An unchecked meridian indicator means AM.
        assertFalse(isChecked(R.id.sleeping_meridian_indicator));
        toggle(R.id.waking_meridian_indicator); // 6:30 PM
        click(R.id.proceed);
        // AM sleep with PM wake shows the warning and stores nothing until the user answers.
        assertEquals(View.VISIBLE, view(R.id.sleep_warning).getVisibility());
        assertNull(ActivityTimes.get(cr).getActivityTime("Sleep"));
        click(R.id.sleep_cancel);
        assertEquals(View.GONE, view(R.id.sleep_warning).getVisibility());

        toggle(R.id.waking_meridian_indicator); // AM sleep, AM wake: stored at once
        click(R.id.proceed);
        assertEquals(View.GONE, view(R.id.sleep_warning).getVisibility());
        // Midnight is stored as 0 and 6:30 AM as 6 × 60 + 30 = 390.
        assertEquals(0, ActivityTimes.get(cr).getActivityTime("Sleep").getStart());
        assertEquals(6 * 60 + 30, ActivityTimes.get(cr).getActivityTime("Sleep").getEnd());
    }

    @Test
    public void workAddressOfTheOwnersProfileIsOfferedAndStored() {
        // A profile postal row with the same type value as the contact's seeded postal row, which
        // the work question offers.
        sql("INSERT INTO profile_data VALUES ('350 Fifth Avenue, New York', 2)");
        storeDoneBeforeLocations();
        launch();
        waitForLocationStep();
        assertEquals("Where is work?", text(R.id.title));
        // The offered address is the full form found in the place data, not the raw string in the
        // profile.
        assertEquals("350 Fifth Avenue, New York, NY 10118, United States", text(R.id.profile_address));
        // Taking the profile address stores Work at once, with the place id and coordinates from
        // the place data.
        click(R.id.profile_location);

        Location work = Locations.get(cr).getLocation("Work");
        assertEquals("place-350-fifth-avenue", work.getGooglePlaceId());
        assertEquals(40.7484, work.getLatitude(), 1e-9);
        waitFor(() -> text(R.id.title).equals("Where is home?"));
        // No home address is on the profile, so the profile option is hidden for home.
        assertEquals(View.GONE, view(R.id.profile_location).getVisibility()); // no home address on the profile
    }

    @Test
    @Config(shadows = ShadowPhoneGeocoder.class)
    public void currentLocationSearchesTheAddressThePhoneIsAt() {
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5034);
        here.setLongitude(-0.1276);
        here.setTime(1000);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The last known GPS fix is what the current-location option looks up.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "10 Downing Street");
        address.setAddressLine(1, "London");
        ShadowPhoneGeocoder.sAddresses = Collections.singletonList(address);
        storeDoneBeforeLocations();
        launch();
        waitForLocationStep();
        click(R.id.current_location);

        waitFor(() -> step() instanceof AssistantUserLocationFragment);
        // The geocoder's two address lines are joined with ", " into the search field.
        assertEquals("10 Downing Street, London", text(R.id.location_autocomplete));
        ListView results = view(R.id.location_list);
        // Searching that text yields one place, with its own place id.
        waitFor(() -> results.getCount() == 1);
        assertEquals("place-10-downing-street", ((Location) results.getItemAtPosition(0)).getGooglePlaceId());
    }

    @Test
    public void addressSearchListsPlacesAtTheLastKnownLocationFirst() {
        android.location.Location here = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(38.8977);
        here.setLongitude(-77.0365);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The network fix gives the search a position to rank results by.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        openHomeSearch();

        type(R.id.location_autocomplete, "avenue");
        ListView results = view(R.id.location_list);
        // "avenue" matches three places; the one at the last known location is listed first.
        assertEquals(3, results.getCount());
        assertEquals("1600 Pennsylvania Avenue NW, Washington, DC 20500, United States",
                ((Location) results.getItemAtPosition(0)).getDisplayAddress());
        tap(results, 0);
        // Tapping a result opens the confirmation step before anything is stored.
        assertTrue(step() instanceof AssistantConfirmLocationFragment);
    }

    @Test
    public void searchStartsFromThreeCharacters() {
        openHomeSearch();
        ListView results = view(R.id.location_list);
        type(R.id.location_autocomplete, "Pa");
        // Below three characters the search lists nothing.
        assertEquals(0, results.getCount());
        type(R.id.location_autocomplete, "Par");
        assertEquals("Paris, France", ((Location) results.getItemAtPosition(0)).getDisplayAddress());
        type(R.id.location_autocomplete, "Pa");
        // Deleting back to two characters empties the list again.
        assertEquals(0, results.getCount());
    }

    @Test
    public void workFromAContactsAddressIsConfirmedAndNamed() {
        storeDoneBeforeLocations();
        launch();
        waitForLocationStep();
        click(R.id.contact_location);
        assertTrue(step() instanceof AssistantContactLocationFragment);
        ListView contacts = view(R.id.contact_list);
        // Only contacts with a postal address are listed, and one is seeded.
        waitFor(() -> contacts.getCount() == 1);
        tap(contacts, 0);
        // Resolving the contact's address runs in the background, so the confirmation step is
        // awaited.
        waitFor(() -> step() instanceof AssistantConfirmLocationFragment);

        click(R.id.yes_button); // a contact's place is named by the user
        assertEquals(View.VISIBLE, view(R.id.name_location).getVisibility());
        click(R.id.proceed);
        // Proceeding without a name shows a toast and stays on the step.
        assertEquals("Please name this location.", ShadowToast.getTextOfLatestToast());
        ((SetupInputView) view(R.id.location_name)).setText("Work");
        click(R.id.proceed);

        Location work = Locations.get(cr).getLocation("Work");
        assertEquals("350 Fifth Avenue, New York, NY 10118, United States", work.getDisplayAddress());
        // A place from a contact is stored with type OTHER even when named Work.
        assertEquals(Location.LocationType.OTHER, work.getLocationType());
        assertTrue(step() instanceof AssistantTransportationFragment); // a named place ends the location stage
    }

    @Test
    public void contactAddressNotFoundShowsTheWarning() {
        // The postal address is rewritten to one the place data does not find.
        sql("UPDATE data SET data1 = '12 Nowhere Lane, Springfield'");
        storeDoneBeforeLocations();
        launch();
        waitForLocationStep();
        click(R.id.contact_location);
        ListView contacts = view(R.id.contact_list);
        waitFor(() -> contacts.getCount() == 1);
        tap(contacts, 0);
        waitFor(() -> view(R.id.contact_location_warning).getVisibility() == View.VISIBLE);
        // The spinner is hidden when the warning appears.
        assertEquals(View.GONE, view(R.id.progress).getVisibility());

        // Searching again hides the warning and stays on the contact list, where the same contact
        // can be tapped again.
        click(R.id.contact_location_search_again);
        assertEquals(View.GONE, view(R.id.contact_location_warning).getVisibility());
        assertTrue(step() instanceof AssistantContactLocationFragment);
        tap(contacts, 0);
        waitFor(() -> view(R.id.contact_location_warning).getVisibility() == View.VISIBLE);
        // Skipping from the warning goes on to transportation without storing a place.
        click(R.id.contact_location_skip);
        assertTrue(step() instanceof AssistantTransportationFragment);
        assertTrue(Locations.get(cr).getLocations().isEmpty());
    }

    @Test
    public void homeFromAnAddressSearchIsConfirmedOnTheMap() {
        openHomeSearch();
        type(R.id.location_autocomplete, "10 Downing");
        ListView results = view(R.id.location_list);
        tap(results, 0);
        assertEquals(View.VISIBLE, view(R.id.map).getVisibility());
        GoogleMap map = mapOf(view(R.id.map));
        // The map centers on the chosen place at zoom 13, with one marker.
        assertEquals(51.5034, map.getCameraTarget().latitude, 1e-9);
        assertEquals(13.0f, map.getCameraZoom(), 0);
        assertEquals(1, map.getMarkers().size());

        // Answering no returns to the search, where the same result is chosen again and confirmed.
        click(R.id.no_button);
        assertTrue(step() instanceof AssistantUserLocationFragment);
        tap(view(R.id.location_list), 0);
        click(R.id.yes_button);

        Location home = Locations.get(cr).getLocation("Home");
        assertEquals("10 Downing Street, London SW1A 2AA, United Kingdom", home.getDisplayAddress());
        assertEquals(Location.LocationType.HOME, home.getLocationType());
        // The stored coordinates are the ones the map showed.
        assertEquals(51.5034, home.getLatitude(), 1e-9); // where the map showed it
        assertEquals(-0.1276, home.getLongitude(), 1e-9);
        assertTrue(step() instanceof AssistantTransportationFragment);
    }

    @Test
    public void carIsChosenForTransportation() {
        storeDoneBeforeLocations();
        storeLocation("Work", "350 Fifth Avenue, New York, NY 10118, United States");
        storeLocation("Home", "10 Downing Street, London SW1A 2AA, United Kingdom");
        launch();
        ListView list = view(R.id.list);
        // The transportation list has four options; the first is "Car".
        assertEquals(4, list.getCount());
        tap(list, 0);
        click(R.id.proceed);

        assertTrue(step() instanceof AssistantSetupCompleteFragment);
        assertEquals(Collections.singletonList("Car"), TransportationSettings.get(cr).getTransportation());
    }

    @Test
    public void finishEnablesTheWatchUiAndOpensTheMainScreen() {
        storeDoneBeforeLocations();
        storeLocation("Work", "350 Fifth Avenue, New York, NY 10118, United States");
        storeLocation("Home", "10 Downing Street, London SW1A 2AA, United Kingdom");
        storeTransportation("Car");
        launch();
        click(R.id.finish);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Finishing sends exactly one broadcast: a message to the watch whose WatchUIEnable
        // payload is enabled.
        assertEquals(1, sent.size());
        assertEquals("com.welderix.bluetooth_host.notification_receiver", sent.get(0).getAction());
        Message message = sent.get(0).getParcelableExtra("notification");
        assertEquals("watch", message.getDestination());
        assertTrue(((WatchUIEnable) message.getPayload()).isEnabled());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The wizard starts MainActivity and finishes itself.
        assertTrue(activity.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private void sql(String... statements) {
        // Runs each statement on its own; execSQL runs a single statement per call.
        for (String statement : statements) {
            phone.db.execSQL(statement);
        }
    }

    /**
     * Adds to whatever list is stored and saves it; with no names it saves the stored list
     * unchanged, which is empty in a fresh test.
     */
    private void storeVips(String... names) {
        FavoriteContacts vips = FavoriteContacts.get(cr);
        for (String name : names) {
            vips.getFavoriteContacts().add(OlioContactBuilder.anOlioContact().setName(name).build());
        }
        vips.save(cr);
    }

    /**
     * With no names it saves an empty list, which the wizard treats as no choice.
     */
    private void storeCalendars(String... names) {
        CalendarSettings calendars = CalendarSettings.get(cr);
        calendars.getCalendarIdentifiers().addAll(Arrays.asList(names));
        calendars.save(cr);
    }

    /**
     * Start and end are minutes since midnight; storeSleep(0, 0) counts as unset.
     */
    private void storeSleep(int start, int end) {
        ActivityTimes times = ActivityTimes.get(cr);
        times.addActivityTime(ActivityTimeBuilder.anActivityTime().setName("Sleep").setStart(start).setEnd(end).build());
        times.save(cr);
    }

    /**
     * A null address stores a place that counts as not set.
     */
    private void storeLocation(String name, String address) {
        Locations locations = Locations.get(cr);
        locations.addLocation(LocationBuilder.aLocation().setDisplayName(name).setDisplayAddress(address).build());
        locations.save(cr);
    }

    private void storeTransportation(String... options) {
        TransportationSettings transportation = TransportationSettings.get(cr);
        transportation.getTransportation().addAll(Arrays.asList(options));
        transportation.save(cr);
    }

    /**
     * Marks VIPs, calendars and sleep as done, so launch opens on the location step; notification
     * access is already granted in setUp.
     */
    private void storeDoneBeforeLocations() {
        storeVips("Anna Berg");
        storeCalendars("Team");
        storeSleep(1380, 420);
    }

    /**
     * Work is stored too, so the location step asks for home, and Another address then opens the
     * search.
     */
    private void openHomeSearch() {
        storeDoneBeforeLocations();
        storeLocation("Work", "350 Fifth Avenue, New York, NY 10118, United States");
        launch();
        waitForLocationStep();
        assertEquals("Where is home?", text(R.id.title));
        click(R.id.another_address);
        assertTrue(step() instanceof AssistantUserLocationFragment);
    }

    /** Starts the wizard as the launcher would and waits for its first step. */
    private void launch() {
        // setup() runs the activity's full start; the first step fragment is added asynchronously,
        // hence the wait.
        controller = Robolectric.buildActivity(AssistantActivity.class).setup();
        activity = controller.get();
        waitFor(() -> step() != null);
    }

    private Fragment step() {
        // The current step is read through AppDriver.screen.
        return screen(activity);
    }

    /** Waits for the location step with its main view shown. */
    private void waitForLocationStep() {
        // Waits for the step's view to exist and its main view to be shown, so tests act on the
        // loaded step.
        waitFor(() -> step() instanceof AssistantLocationFragment && step().getView() != null
                && step().getView().findViewById(R.id.main).isShown());
    }

    private boolean skipItemVisible() {
        // The skip item lives in the toolbar's menu, read directly from the Toolbar.
        return ((Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.skip).isVisible();
    }

    /** The toolbar's skip, then the confirmation. */
    private void skip() {
        // clickMenuItem returns whether the item was handled; a hidden or missing skip fails here.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.skip));
        click(R.id.confirm_skip);
    }

    /**
     * The generic return lets callers assign to any view type without a cast; a wrong type fails
     * with ClassCastException at the assignment.
     */
    private <V extends View> V view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return AppDriver.text(view(id));
    }

    private boolean isChecked(int id) {
        return ((android.widget.Checkable) view(id)).isChecked();
    }

    /** Clicks a view the user can see. */
    private void click(int id) {
        // Buttons the user cannot see fail the test instead of being clicked.
        assertTrue(view(id).isShown());
        AppDriver.click(view(id));
    }

    private void toggle(int id) {
        // performClick skips the shown check; idling then runs any work the toggle posted.
        view(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    private static void tap(ListView list, int position) {
        // Idling first lays out the list so its children exist.
        ShadowLooper.idleMainLooper();
        // getChildAt takes an index among visible rows: with first visible position 2, position 3
        // is child 1.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        // Idling after the click runs the work the item handler posted, such as a step change.
        ShadowLooper.idleMainLooper();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each adapter item is cast to OlioContact, so this works only on the VIP list.
            names.add(((OlioContact) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    /** Turns a time wheel by some rows (as a fling that settles would) and returns the value under the marker. */
    private int wheel(int id, int rows) {
        ListView wheel = view(id);
        ShadowLooper.idleMainLooper();
        if (rows != 0) {
            // The row under the marker is the second visible row, position firstVisible + 1.
            // Selecting firstVisible + 1 + rows at child 1's current top puts the new value there:
            // from 10 at the marker, rows = 1 brings 11.
            wheel.setSelectionFromTop(wheel.getFirstVisiblePosition() + 1 + rows, wheel.getChildAt(1).getTop());
            ShadowLooper.idleMainLooper();
        }
        // A turn of 0 rows only reads the value under the marker.
        return (Integer) wheel.getItemAtPosition(wheel.getFirstVisiblePosition() + 1);
    }

    private static GoogleMap mapOf(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        // The callback is posted, so the main looper must run before the array holds the map; a
        // one-element array lets the lambda set it.
        view.getMapAsync(ready -> map[0] = ready);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    // ---------------------------------------------------------------- rotation

    @Test
    public void rotationKeepsTheStepTheUserIsOn() {
        storeVips("Anna Berg");
        launch();
        assertTrue(step() instanceof AssistantCalendarSelectionFragment);
        skip();
        assertTrue(step() instanceof AssistantSleepTimesFragment);

        // recreate builds a new activity instance, so the field is refetched before use.
        controller.recreate();
        activity = controller.get();
        // The restored wizard reloads its stored settings; the flag marks that load done.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(activity, "mIsPersonalInfoRetrieved"));
        assertTrue(step() instanceof AssistantSleepTimesFragment);
        // One back-stack entry remains, from skipping calendars to sleep.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    // A step whose load was still running when the screen turned loads again once restored

    @Test
    public void vipsLoadAgainAfterTheScreenTurnsWhileLoading() {
        // Starts on the access step, then grants access and pauses and resumes so proceed moves on
        // to the VIP step.
        Settings.Secure.putString(cr, "enabled_notification_listeners", "");
        launch();
        Settings.Secure.putString(cr, "enabled_notification_listeners", "com.welderix.assist/x.NotificationHandlerService");
        controller.pause().resume();
        ListView list = turnWhileLoading(R.id.proceed).getView().findViewById(R.id.vip_list);
        waitFor(() -> list.getCount() == 3);
    }

    @Test
    public void calendarsLoadAgainAfterTheScreenTurnsWhileLoading() {
        launch();
        // Passing the explanation loads the contacts; one is tapped so proceed goes to calendars
        // and does not ask to confirm a skip.
        click(R.id.vip_proceed);
        ListView vips = view(R.id.vip_list);
        waitFor(() -> vips.getCount() == 3);
        tap(vips, 0);
        ListView list = turnWhileLoading(R.id.proceed).getView().findViewById(R.id.calendar_list);
        waitFor(() -> list.getCount() == 2);
    }

    @Test
    public void contactsLoadAgainAfterTheScreenTurnsWhileLoading() {
        storeDoneBeforeLocations();
        launch();
        waitForLocationStep();
        // Opens the contact list from the location step while its load is held.
        ListView contacts = turnWhileLoading(R.id.contact_location).getView().findViewById(R.id.contact_list);
        waitFor(() -> contacts.getCount() == 1);
    }

    // A reply for text that is no longer in the field is dropped
    @Test
    public void clearingTheSearchDropsTheReplyStillOnItsWay() {
        openHomeSearch();
        ListView results = view(R.id.location_list);
        ((EditText) view(R.id.location_autocomplete)).setText("Par");
        type(R.id.location_autocomplete, "Pa");
        assertEquals(0, results.getCount());
    }

    /**
     * Opens the next step with the button while background work is held back, and turns the
     * screen before the step's load has run; then lets the held work run and returns the step
     * restored from before the turn.
     */
    private Fragment turnWhileLoading(int button) {
        List<Runnable> held = new ArrayList<>();
        // Queued AsyncTask work goes into held instead of running, so the step's load is still
        // pending when the screen turns.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        view(button).performClick();
        controller.recreate();
        activity = controller.get();
        // The default executor is restored before the held tasks run, or they would be queued
        // again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Each held task runs on the real thread pool after the recreate, against the restored
        // step.
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        // The wait ensures the restored step is read only after the wizard has reloaded its
        // settings.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(activity, "mIsPersonalInfoRetrieved"));
        return step();
    }
}
