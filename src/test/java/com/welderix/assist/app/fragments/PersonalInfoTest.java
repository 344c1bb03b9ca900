/*
 * Robolectric tests drive MainActivity's personal info screen, with fake contacts and calendar
 * providers and records stored beforehand through the app's content resolver. Before each test,
 * seedWizardState registers both fake providers and saves VIPs, locations, a sleep time, calendar
 * settings and transit settings. Each test opens the screen with openPersonalInfo, taps through
 * its views with the AppDriver helpers, then reads the records back through the same resolver and
 * compares the overview's visible texts, joined by "|". The helpers find headings and rows by
 * walking main_view's children, and they only work after openPersonalInfo or rotateWhileLoading
 * has set the activity field.
 */
package com.welderix.assist.app.fragments;

import static com.welderix.assist.app.api.AppDriver.click;
import static com.welderix.assist.app.api.AppDriver.settle;
import static com.welderix.assist.app.api.AppDriver.sub;
import static com.welderix.assist.app.api.AppDriver.text;
import static com.welderix.assist.app.api.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import com.welderix.assist.R;
import com.welderix.assist.app.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Personal info: the overview and its editors, run in MainActivity over the record
 * store as the wizard leaves it, with contacts and calendars from Android's providers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PersonalInfoTest {

    /**
     * The application's resolver: records are saved and read through it, and the fake providers
     * are registered behind it.
     */
    private ContentResolver resolver;
    /**
     * Replaced by every openPersonalInfo or rotateWhileLoading call; the view helpers read it, so
     * it is null until one of those runs.
     */
    private MainActivity activity;

    @Before
    public void seedWizardState() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Contact ids 1 and 2 tie the /contacts rows to their phone and email rows by contact_id;
        // only Bob Stone has an email, and Ann Lee's data4 value equals the number on her stored
        // VIP.
        Rows contacts = new Rows()
                .table("/contacts", new String[]{"_id", "lookup", "display_name", "photo_thumb_uri", "times_contacted"},
                        new Object[]{1, "a", "Ann Lee", null, 5}, new Object[]{2, "b", "Bob Stone", null, 3})
                .table("/data/phones", new String[]{"contact_id", "data1", "data4"},
                        new Object[]{1, "555-0101", "+15550101"}, new Object[]{2, "555-0102", "+15550102"})
                .table("/data/emails", new String[]{"contact_id", "data1"}, new Object[]{2, "bob@example.com"});
        // Rows answers by URI path alone, so any query under this authority is served from these
        // three tables.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", contacts);
        // Three visible calendars, of which the stored settings below tick Work and Personal,
        // leaving Family unticked.
        ShadowContentResolver.registerProviderInternal("com.android.calendar", new Rows()
                .table("/calendars", new String[]{"calendar_displayName", "visible"},
                        new Object[]{"Family", 1}, new Object[]{"Personal", 1}, new Object[]{"Work", 1}));

        // Only Ann Lee starts as a VIP, so Bob Stone is the contact the add test can pick.
        FavoriteContacts vips = new FavoriteContacts();
        vips.getFavoriteContacts().add(OlioContactBuilder.anOlioContact().setName("Ann Lee").setPriority(5)
                .addPhoneNumbers(new ArrayList<>(Arrays.asList("+15550101"))).build());
        vips.save(resolver);
        Locations locations = new Locations();
        // Home and Work carry their own types and Gym is OTHER; the protection test expects Gym's
        // row to be deletable and Home's not.
        locations.addLocation(place("Work", Location.LocationType.WORK, "350 Fifth Avenue, New York, NY 10118, United States"));
        locations.addLocation(place("Home", Location.LocationType.HOME, "1600 Pennsylvania Avenue NW, Washington, DC 20500, United States"));
        locations.addLocation(place("Gym", Location.LocationType.OTHER, "London, United Kingdom"));
        locations.save(resolver);
        ActivityTimes times = new ActivityTimes();
        // Times are minutes since midnight: 22 * 60 = 1320 is 10:00 PM and 6 * 60 + 30 = 390 is
        // 6:30 AM, so the end comes before the start and the span crosses midnight.
        ActivityTime sleep = ActivityTimeBuilder.anActivityTime().setName("Sleep").setStart(22 * 60).setEnd(6 * 60 + 30).build();
        // A Sunday-to-Saturday range covers all seven days, which the overview shows as "Daily".
        sleep.addDayOfWeekRange(java.util.Calendar.SUNDAY, java.util.Calendar.SATURDAY);
        times.addActivityTime(sleep);
        times.save(resolver);
        CalendarSettings calendars = new CalendarSettings();
        // Stored as Work then Personal, yet the overview lists Personal first, so the screen
        // orders them by name rather than by stored order.
        calendars.getCalendarIdentifiers().addAll(Arrays.asList("Work", "Personal"));
        calendars.save(resolver);
        TransportationSettings transportation = new TransportationSettings();
        // Stored as Walking then Car; the overview shows Car before Walking.
        transportation.getTransportation().addAll(Arrays.asList("Walking", "Car"));
        transportation.save(resolver);
    }

    @Test
    public void overviewShowsTheStoredInfo() {
        // The expected text traces each section: headings are followed by their rows, and each
        // address is split at its first ", " into two lines, e.g. "350 Fifth Avenue, New York, NY
        // 10118, United States" becomes "350 Fifth Avenue" and "New York, NY 10118, United
        // States". The Locations and Times headings show no Edit text.
        openPersonalInfo();

        assertEquals("VIPs|Edit|Ann Lee|Add a VIP"
                + "|Locations|Gym|London|United Kingdom"
                + "|Home|1600 Pennsylvania Avenue NW|Washington, DC 20500, United States"
                + "|Work|350 Fifth Avenue|New York, NY 10118, United States"
                + "|Times|Sleep|10:00 PM to 6:30 AM|Daily"
                + "|Calendars|Edit|Personal|Work|Update calendars"
                + "|Transit|Edit|Car|Walking|Update transit", overview());
    }

    @Test
    public void removingACalendarStoresTheRest() {
        openPersonalInfo();
        // The heading's edit view puts Calendars into edit mode; afterwards its heading reads
        // "Done|Remove" instead of "Edit".
        click(heading("Calendars").findViewById(R.id.edit));
        View work = row("Calendars", "Work");
        // Removing takes two taps: delete reveals confirm_delete, and only the confirm changes the
        // record.
        click(work.findViewById(R.id.delete));
        click(work.findViewById(R.id.confirm_delete));

        assertEquals(Arrays.asList("Personal"), CalendarSettings.get(resolver).getCalendarIdentifiers());
        assertTrue(overview().contains("|Calendars|Done|Remove|Personal|Update calendars|"));
    }

    @Test
    public void addingAVipStoresItAndShowsIt() {
        openPersonalInfo();
        // The add row opens the contact picker, whose first row is already ticked before any tap.
        click(row("VIPs", "Add a VIP"));
        ListView list = sub(activity, R.id.vip_list);
        assertTrue(list.isItemChecked(0));
        clickItem(list, "Bob Stone");
        click(sub(activity, R.id.done));

        // Bob Stone is appended after the existing VIP, and his email comes from the /data/emails
        // row for contact 2.
        List<OlioContact> vips = FavoriteContacts.get(resolver).getFavoriteContacts();
        assertEquals("Bob Stone", vips.get(1).getName());
        assertEquals(Arrays.asList("bob@example.com"), vips.get(1).getEmailAddresses());
        assertEquals(2, vips.size());
        assertTrue(overview().startsWith("VIPs|Edit|Ann Lee|Bob Stone|Add a VIP|"));
        // Done also pops the picker, leaving an empty back stack.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void editingCalendarsStoresTheTickedOnes() {
        openPersonalInfo();
        // The first row starts unticked; Family is the only provided calendar missing from the
        // stored settings.
        click(row("Calendars", "Update calendars"));
        ListView list = sub(activity, R.id.calendar_list);
        assertFalse(list.isItemChecked(0));
        // Unticking Work and ticking Family gives Personal then Family: kept calendars keep their
        // stored order and new ones go last.
        clickItem(list, "Work");
        clickItem(list, "Family");
        click(sub(activity, R.id.done));

        assertEquals(Arrays.asList("Personal", "Family"), CalendarSettings.get(resolver).getCalendarIdentifiers());
        assertTrue(overview().contains("|Calendars|Edit|Family|Personal|Update calendars|"));
    }

    @Test
    public void editingTransportationStoresTheTickedOptions() {
        openPersonalInfo();
        click(row("Transit", "Update transit"));
        // The transit picker's list has the plain id list.
        ListView list = sub(activity, R.id.list);
        // Car is unticked and Bicycle ticked, so the stored list becomes Walking then Bicycle,
        // while the overview shows Bicycle before Walking.
        clickItem(list, "Car");
        clickItem(list, "Bicycle");
        click(sub(activity, R.id.done));

        assertEquals(Arrays.asList("Walking", "Bicycle"), TransportationSettings.get(resolver).getTransportation());
        assertTrue(overview().endsWith("|Transit|Edit|Bicycle|Walking|Update transit"));
    }

    /** Home is protected, so Yes stores it at once under its name. */
    @Test
    public void movingHomeStoresTheNewAddress() {
        openPersonalInfo();
        // The row's main view opens the location editor, prefilled with the stored address.
        click(row("Locations", "Home").findViewById(R.id.main));
        TextView search = sub(activity, R.id.location_autocomplete);
        assertEquals("1600 Pennsylvania Avenue NW, Washington, DC 20500, United States", text(search));
        search.setText("Downing");
        // settle lets the autocomplete lookup for the typed text finish before its results are
        // tapped.
        settle();
        clickItem((ListView) sub(activity, R.id.location_list), "10 Downing Street, London SW1A 2AA, United Kingdom");
        // Picking a result shows the map before the Yes button is used.
        assertEquals(View.VISIBLE, sub(activity, R.id.map).getVisibility());
        click(sub(activity, R.id.yes_button));

        Location home = Locations.get(resolver).getLocation("Home");
        assertEquals("10 Downing Street, London SW1A 2AA, United Kingdom", home.getDisplayAddress());
        // The stored latitude has to come from the picked result, matched to within 1e-9.
        assertEquals(51.5034, home.getLatitude(), 1e-9);
        assertTrue(overview().contains("|Home|10 Downing Street|London SW1A 2AA, United Kingdom|"));
    }

    /** The hour wheel passes 12, which turns 6 PM into 9 AM. */
    @Test
    public void renamingARestoredTimeAndSettingWeekdaysNineToFive() {
        // Piano is added to the seeded records, 18:00 to 19:00 on Monday and Wednesday, before the
        // screen opens, so the overview loads it as a stored time.
        ActivityTimes restored = ActivityTimes.get(resolver);
        restored.addActivityTime(ActivityTimeBuilder.anActivityTime().setName("Piano").setStart(18 * 60)
                .setEnd(19 * 60).setOnMonday(true).setOnWednesday(true).build());
        restored.save(resolver);
        openPersonalInfo();
        click(row("Times", "Piano").findViewById(R.id.main));
        // The time editors are wrappers, so setText writes into their inner edit_text.
        setText(R.id.time_name, "Practice");
        // Proceed with a new name already removes the old Piano entry, before any hour is set.
        click(sub(activity, R.id.proceed));
        assertNull(ActivityTimes.get(resolver).getActivityTime("Piano"));
        assertEquals("What time is Practice?", text(sub(activity, R.id.title)));

        // Start wheel back nine rows: 18 minus 9 is hour 9, i.e. 6 PM to 9 AM; end wheel back two
        // rows: 19 minus 2 is 17, i.e. 7 PM to 5 PM.
        scroll(R.id.start_hour, -9);
        scroll(R.id.end_hour, -2);
        // The first Set accepts the hours and moves on to the day list.
        click(sub(activity, R.id.set));
        ListView days = sub(activity, R.id.list);
        // Monday and Wednesday are still ticked from Piano, so adding Tuesday, Thursday and Friday
        // gives Monday to Friday, shown as "Weekdays".
        clickItem(days, "Tue");
        clickItem(days, "Thu");
        clickItem(days, "Fri");
        click(sub(activity, R.id.set));

        ActivityTime practice = ActivityTimes.get(resolver).getActivityTime("Practice");
        assertEquals(9 * 60, practice.getStart());
        assertEquals(17 * 60, practice.getEnd());
        assertTrue(overview().contains("|Times|Practice|9:00 AM to 5:00 PM|Weekdays|Sleep|"));
    }

    /** Protected rows; the day check. */
    @Test
    public void sleepIsProtectedOpensItsHoursAndNeedsADay() {
        openPersonalInfo();
        // INVISIBLE rather than GONE: protected rows hide their delete button but keep its space.
        assertEquals(View.INVISIBLE, row("Times", "Sleep").findViewById(R.id.delete).getVisibility());
        assertEquals(View.INVISIBLE, row("Locations", "Home").findViewById(R.id.delete).getVisibility());
        assertEquals(View.VISIBLE, row("Locations", "Gym").findViewById(R.id.delete).getVisibility());
        click(row("Times", "Sleep").findViewById(R.id.main));
        assertEquals("What time is Sleep?", text(sub(activity, R.id.title)));
        // Set with the hours unchanged goes straight to the day list.
        click(sub(activity, R.id.set));
        ListView days = sub(activity, R.id.list);
        // Sleep is stored for every day, so tapping all seven unticks them all.
        for (String day : new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}) {
            clickItem(days, day);
        }
        // Set with no day ticked shows a toast and stores nothing, so Sunday is still on.
        click(sub(activity, R.id.set));

        assertEquals("Please pick at least one day.", ShadowToast.getTextOfLatestToast());
        assertTrue(ActivityTimes.get(resolver).getActivityTime("Sleep").isOnSunday());
        // Ticking Saturday alone makes Set store Sleep for Saturday only.
        clickItem(days, "Sat");
        click(sub(activity, R.id.set));
        ActivityTime sleep = ActivityTimes.get(resolver).getActivityTime("Sleep");
        assertTrue(sleep.isOnSaturday() && !sleep.isOnSunday());
        assertTrue(overview().contains("|Sleep|10:00 PM to 6:30 AM|Sat|"));
    }

    /** An unprotected place is named after Yes; "work" makes it a WORK place. */
    @Test
    public void aLocationIsNamedAndTypedByItsName() {
        openPersonalInfo();
        click(row("Locations", "Gym").findViewById(R.id.main));
        ((TextView) sub(activity, R.id.location_autocomplete)).setText("Paris");
        settle();
        clickItem((ListView) sub(activity, R.id.location_list), "Paris, France");
        // For an unprotected place, Yes opens the naming panel instead of storing at once.
        click(sub(activity, R.id.yes_button));
        assertEquals(View.VISIBLE, sub(activity, R.id.name_location).getVisibility());
        // An empty name is refused with a toast, and the Gym record keeps its old address.
        setText(R.id.location_name, "");
        click(sub(activity, R.id.done));
        assertEquals("Please name this location.", ShadowToast.getTextOfLatestToast());
        assertEquals("London, United Kingdom", Locations.get(resolver).getLocation("Gym").getDisplayAddress());

        // The name "work" stores the place as a WORK location under that name, and Gym is removed.
        setText(R.id.location_name, "work");
        click(sub(activity, R.id.done));
        Locations locations = Locations.get(resolver);
        assertNull(locations.getLocation("Gym"));
        assertEquals(Location.LocationType.WORK, locations.getLocation("work").getLocationType());
        assertEquals("Paris, France", locations.getLocation("work").getDisplayAddress());
    }

    private void openPersonalInfo() {
        // Builds a fresh activity on every call, so any earlier activity is left behind.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        activity.findViewById(R.id.personal_info).performClick();
        settle();
    }

    /** The visible texts of the overview, in screen order. */
    private String overview() {
        // Texts of main_view joined by "|"; the tests compare whole strings or search them for
        // "|"-bounded pieces.
        return String.join("|", texts(activity.findViewById(R.id.main_view)));
    }

    /**
     * Form inputs wrap their text field, so the write goes to the child with id edit_text.
     */
    private void setText(int inputId, String text) {
        ((TextView) sub(activity, inputId).findViewById(R.id.edit_text)).setText(text);
    }

    /** Taps the shown row with the text. */
    private static void clickItem(ListView list, String text) {
        // Only rows currently laid out are searched; a row scrolled out of view counts as not
        // shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                // Child index i is relative to the first visible row, so it is turned into an
                // adapter position: first visible 3, child 2 gives position 5.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        // Fails the test when no laid-out row shows the text.
        throw new AssertionError(text + " not shown");
    }

    /** Drags a time wheel by whole rows, one at a time as a finger would (negative: back). */
    private void scroll(int wheelId, int rows) {
        ListView wheel = sub(activity, wheelId);
        // One row of the wheel is time_digit_height pixels, so a whole-row move is that many
        // pixels.
        int rowHeight = activity.getResources().getDimensionPixelSize(R.dimen.time_digit_height);
        // One row per step with a settle after each, e.g. rows -9 gives nine scrolls of
        // -rowHeight.
        for (int i = 0; i < Math.abs(rows); i++) {
            wheel.scrollListBy(rows < 0 ? -rowHeight : rowHeight);
            settle();
        }
    }

    /** The section heading with the label. */
    private View heading(String label) {
        ViewGroup main = activity.findViewById(R.id.main_view);
        // Returns the first child of main_view whose label matches; children without a label view
        // are skipped.
        for (int i = 0; i < main.getChildCount(); i++) {
            TextView view = main.getChildAt(i).findViewById(R.id.label);
            if (view != null && text(view).equals(label)) {
                return main.getChildAt(i);
            }
        }
        throw new AssertionError(label);
    }

    /** The row of the section that shows the text. */
    private View row(String section, String text) {
        ViewGroup main = activity.findViewById(R.id.main_view);
        boolean inSection = false;
        // Walks main_view in order: a child with an edit view counts as a heading and sets whether
        // the rows after it belong to the wanted section, up to the next heading.
        for (int i = 0; i < main.getChildCount(); i++) {
            View child = main.getChildAt(i);
            if (child.findViewById(R.id.edit) != null) {
                inSection = text(child.findViewById(R.id.label)).equals(section);
            } else if (inSection) {
                // Returns the first matching row only; rows before the section's heading or after
                // the next heading are never returned.
                if (texts(child).contains(text)) {
                    return child;
                }
            }
        }
        throw new AssertionError(section + ": " + text);
    }

    private static Location place(String name, Location.LocationType type, String address) {
        return LocationBuilder.aLocation().setDisplayName(name).setLocationType(type)
                .setDisplayAddress(address).build();
    }

    /** Android's contacts and calendar providers: fixed rows per path. */
    static class Rows extends ContentProvider {
        /**
         * Each path maps to a table whose first entry holds the column names and whose later
         * entries are the rows.
         */
        private final Map<String, Object[][]> tables = new HashMap<>();

        Rows table(String path, String[] columns, Object[]... rows) {
            // One slot more than the rows, since slot 0 holds the column names.
            Object[][] table = new Object[rows.length + 1][];
            table[0] = columns;
            System.arraycopy(rows, 0, table, 1, rows.length);
            tables.put(path, table);
            return this;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Looks up by path only; projection, selection, arguments and sort order are ignored,
            // so each query returns the whole table in insertion order. A path never registered
            // leaves table null and throws NullPointerException.
            Object[][] table = tables.get(uri.getPath());
            MatrixCursor cursor = new MatrixCursor((String[]) table[0]);
            for (int i = 1; i < table.length; i++) {
                cursor.addRow(table[i]);
            }
            return cursor;
        }

        /**
         * The write methods change nothing and report no rows, so the fake tables stay as
         * registered.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A rotation while the overview still loads loads it again. */
    @Test
    public void overviewRotatedWhileLoadingLoadsAgain() {
        // With no section, only the overview's own load is held across the recreation.
        rotateWhileLoading(null, null);
        assertTrue(overview().startsWith("VIPs|Edit|Ann Lee|Add a VIP|Locations|"));
    }

    /** A rotation while the calendars still load loads them again. */
    @Test
    public void calendarsRotatedWhileLoadingLoadAgain() {
        rotateWhileLoading("Calendars", "Update calendars");
        // All three provided calendars appear after the held load runs.
        assertEquals(3, ((ListView) sub(activity, R.id.calendar_list)).getCount());
    }

    /** A rotation while the contacts still load loads them again. */
    @Test
    public void contactsRotatedWhileLoadingLoadAgain() {
        rotateWhileLoading("VIPs", "Add a VIP");
        // Both provided contacts appear after the held load runs.
        assertEquals(2, ((ListView) sub(activity, R.id.vip_list)).getCount());
    }

    /** Stored calendar settings without a list take the first tick. */
    @Test
    public void calendarSettingsWithoutAListTakeATick() {
        CalendarSettings calendars = new CalendarSettings();
        // A null list is saved, so the editor starts from no stored identifiers.
        calendars.setCalendarIdentifiers(null);
        calendars.save(resolver);
        openPersonalInfo();
        // Ticking Work from a null list stores a one-item list.
        click(row("Calendars", "Update calendars"));
        clickItem((ListView) sub(activity, R.id.calendar_list), "Work");
        click(sub(activity, R.id.done));
        assertEquals(Arrays.asList("Work"), CalendarSettings.get(resolver).getCalendarIdentifiers());
    }

    /** Stored transit settings without a list take the first tick. */
    @Test
    public void transitSettingsWithoutAListTakeATick() {
        TransportationSettings transportation = new TransportationSettings();
        transportation.setTransportation(null);
        transportation.save(resolver);
        openPersonalInfo();
        click(row("Transit", "Update transit"));
        clickItem((ListView) sub(activity, R.id.list), "Car");
        click(sub(activity, R.id.done));
        assertEquals(Arrays.asList("Car"), TransportationSettings.get(resolver).getTransportation());
    }

    /** A place picked just before Back opens nothing once its lookup answers. */
    @Test
    public void aPlacePickedJustBeforeBackOpensNothing() {
        openPersonalInfo();
        click(row("Locations", "Gym").findViewById(R.id.main));
        ((TextView) sub(activity, R.id.location_autocomplete)).setText("Paris");
        settle();
        ListView places = sub(activity, R.id.location_list);
        // Taps the first result directly without a settle, so Back is pressed while that result's
        // lookup is still pending.
        places.performItemClick(places.getChildAt(0), 0, places.getItemIdAtPosition(0));
        activity.onBackPressed();
        // settle lets the lookup answer after Back; no editor may be attached to edit_container
        // then.
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.edit_container));
    }

    /**
     * Opens the overview, or then the row's editor, holding its background load; recreates the
     * activity (as a rotation does) before the load has run, then runs what was held.
     */
    private void rotateWhileLoading(String section, String text) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        List<Runnable> held = new ArrayList<>();
        // From here on, AsyncTask work is added to held instead of being run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        click(activity.findViewById(R.id.personal_info));
        if (section != null) {
            // For an editor, the overview's held load runs first so its rows exist to be clicked,
            // and the editor's own load is then held.
            runAll(held);
            click(row(section, text));
        }
        // Recreate runs while the load is still held, then the executor is restored so later tasks
        // run normally.
        activity = controller.recreate().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        runAll(held);
    }

    private static void runAll(List<Runnable> held) {
        // The size is read again on each turn, so runnables queued while others run, while the
        // executor is still overridden, run in the same pass.
        for (int i = 0; i < held.size(); i++) {
            held.get(i).run();
        }
        // Cleared so that a later call does not run the same work twice.
        held.clear();
        settle();
    }

    /** A level drag moves a VIP's slider; a drag the list takes over (cancel) closes it. */
    @Test
    public void aLevelDragMovesTheSliderAndACancelledOneClosesIt() {
        openPersonalInfo();
        // Edit mode is needed before a VIP row shows its slider.
        click(heading("VIPs").findViewById(R.id.edit));
        View slider = row("VIPs", "Ann Lee").findViewById(R.id.slider);
        // Down at x 200, then moves to 190 and 170: a leftward drag of 30 px, which the slider
        // follows as translation -30.
        touch(slider, MotionEvent.ACTION_DOWN, 200);
        touch(slider, MotionEvent.ACTION_MOVE, 190);
        touch(slider, MotionEvent.ACTION_MOVE, 170);
        assertEquals(-30, slider.getTranslationX(), 0);

        // A cancel at the same point puts the slider back to 0 once settled.
        touch(slider, MotionEvent.ACTION_CANCEL, 170);
        settle();
        assertEquals(0, slider.getTranslationX(), 0);
    }

    /** A touch at x; the first move after the down also moves 1 px down, as a finger does. */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The down event is at y 20 and every later one at y 21; down time and event time are both
        // the current uptime, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, action == MotionEvent.ACTION_DOWN ? 20 : 21, 0));
    }
}
