/*
 * Runs MainActivity under Robolectric against Watch, WebApiSession and MapsWebApiServer to check
 * the watch screens end to end. Each test signs up a fresh user in signIn and usually calls
 * pairAndOpen, which claims the watch on the server and stores its Unit record, starts the link
 * service and waits for the firmware version, then builds the activity. UI actions go through
 * click and drag, both followed by settle, which pumps the main looper and draws the window so
 * that views, animations and background results catch up. Results are checked in three places: the
 * views, the records in the content resolver, and the payloads the watch received, read through
 * last. tearDown destroys the service, detaches the watch, and releases the claim when holder is
 * set.
 */
package com.welderix.assist.app.fragments;

import static com.welderix.assist.app.api.AppDriver.screen;
import static com.welderix.assist.app.api.AppDriver.sub;
import static com.welderix.assist.app.api.AppDriver.text;
import static com.welderix.assist.app.api.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galteria.communication.messages.unit.WatchProfile;
import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.data.object.unit.ui.TimeZone;
import com.galteria.data.object.unit.ui.TimeZones;
import com.galteria.data.object.unit.ui.WatchName;
import com.galteria.data.object.unit.ui.WatchUi;
import com.galteria.data.object.unit.ui.complication.ComplicationSettings;
import com.galteria.data.object.unit.ui.complication.ComplicationsSettings;
import com.galteria.data.object.user.LocationBuilder;
import com.galteria.olios.model.record.SerializedRecord;
import com.galteria.state.DoNotDisturb;
import com.galteria.state.RetailMode;
import com.galteria.state.Unit;
import com.welderix.assist.R;
import com.welderix.assist.app.NotificationAggregatorService;
import com.welderix.assist.app.activities.MainActivity;
import com.welderix.assist.app.activities.SetupActivity;
import com.welderix.assist.app.detectors.firmware.FirmwareUpdateHelper;
import com.welderix.assist.bluetooth.BluetoothMessageManager;
import com.welderix.assist.app.api.AppDriver;
import com.welderix.assist.app.api.TimeZoneService;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.api.WebApiSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.MapsWebApiServer;
import standin.Watch;

/**
 * MainActivity's screens for the watch: the drawer, My watch, unpairing, About, legal terms
 * and Help, for a signed-in user whose watch stand-in is claimed
 * on the web API stand-in; time zones are resolved by the Google web API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class WatchScreensTest {

    /**
     * Used for every sign-up, including the second account in the 401 test.
     */
    private static final String PASSWORD = "Secret123";

    private Application app;
    private ContentResolver resolver;
    /**
     * Attached in signIn and detached in tearDown, so each test gets its own watch connection.
     */
    private Watch watch;
    /**
     * Null unless startLink ran, and tearDown destroys it only in that case.
     */
    private ServiceController<NotificationAggregatorService> service;
    /**
     * Kept so the help test can recreate the activity; openMainActivity replaces it on each call.
     */
    private ActivityController<MainActivity> controller;
    /** The token of the user who claimed the watch, who releases it after the test. */
    private String holder;
    /**
     * Read again from controller after each build or recreate; settle draws the window only when
     * this is set.
     */
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        // Both servers start before signUp talks to the web API, and the watch attaches last.
        WebApiSession.start();
        MapsWebApiServer.start();
        WebApiSession.signUp(PASSWORD);
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        watch = Watch.attach();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        watch.detach();
        // Only claimAndStore sets holder; releasing with the claiming user's token frees the
        // address even when the test later signed up someone else.
        if (holder != null) {
            WebApiSession.release(Watch.ADDRESS, holder);
        }
    }

    /** Each drawer entry opens its screen; up and back leave sub-screens and overlays first. */
    @Test
    public void drawerOpensEachScreenAndUpAndBackReturn() throws Exception {
        pairAndOpen();
        assertEquals("My watch", text(activity.findViewById(R.id.my_watch)));
        // Each row holds a drawer id, the expected fragment class and the expected title; My watch
        // comes last, so the checks after the loop start on it.
        Object[][] entries = {
                {R.id.settings, ServicesFragment.class, "Notifications"}, {R.id.rules, RulesFragment.class, "Rules"},
                {R.id.personal_info, PersonalInfoFragment.class, "Personal info"},
                {R.id.account_info, AccountInfoFragment.class, "Account"}, {R.id.support, HelpFragment.class, "Support"},
                {R.id.about, AboutFragment.class, "About"}, {R.id.my_watch, ConfigWatchFragment.class, "My watch"}};
        for (Object[] entry : entries) {
            // The drawer is reopened for each entry because choosing an entry closes it.
            click(navigationButton());
            assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
            click(activity.findViewById((Integer) entry[0]));
            assertEquals(entry[1], screen(activity).getClass());
            assertEquals(entry[2], activity.getTitle().toString());
        }

        // Opening the name sub-screen hides the main container; the toolbar button then acts as
        // up, popping the back stack to zero and showing the container again.
        click(screenView(R.id.watch_name_text));
        assertEquals("Watch name", activity.getTitle().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.container).getVisibility());
        click(navigationButton());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("My watch", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());

        // Back first dismisses the unpair confirmation overlay while the screen stays; a second
        // back, from the add-time-zone sub-screen, returns to My watch.
        click(screenView(R.id.unpair_device));
        activity.onBackPressed();
        assertEquals(View.GONE, screenView(R.id.unpair_confirmation).getVisibility());
        click(screenView(R.id.time_zone_button));
        assertEquals("Add a time zone", activity.getTitle().toString());
        activity.onBackPressed();
        settle();
        assertEquals("My watch", activity.getTitle().toString());
        assertTrue(screen(activity) instanceof ConfigWatchFragment);
    }

    /** Name, model, connection, battery and do-not-disturb, which the watch and the link change. */
    @Test
    public void statusPanelShowsTheWatch() throws Exception {
        pairAndOpen();
        assertEquals("Watch stand-in", text(screenView(R.id.watch_name_text)));
        assertEquals("Model One, steel, black leather", text(screenView(R.id.watch_model_text)));
        // The icon's drawable level follows the link: 1 while linked here, and 0 after dropLink
        // below.
        assertEquals(1, connectionIcon().getDrawable().getLevel());
        assertEquals(Watch.BATTERY_LEVEL + "%", text(screenView(R.id.battery_level_text)));
        assertEquals(View.INVISIBLE, screenView(R.id.dnd_status_icon).getVisibility());

        // A do-not-disturb state sent by the watch must reach the panel; waitFor polls because it
        // arrives asynchronously.
        DoNotDisturb dnd = new DoNotDisturb();
        dnd.setEnabled(true);
        watch.send(dnd);
        waitFor(() -> screenView(R.id.dnd_status_icon).getVisibility() == View.VISIBLE);

        // With the link down, the panel hides the dnd icon and the battery text and disables the
        // face mode button, even though dnd was last enabled.
        watch.dropLink();
        waitFor(() -> connectionIcon().getDrawable().getLevel() == 0);
        assertEquals(View.INVISIBLE, screenView(R.id.dnd_status_icon).getVisibility());
        assertEquals(View.INVISIBLE, screenView(R.id.battery_level_text).getVisibility());
        assertFalse(screenView(R.id.time_mode_digital).isEnabled());
    }

    @Test
    public void watchFaceModeIsStoredAndSent() throws Exception {
        pairAndOpen();
        click(screenView(R.id.time_mode_digital));

        // Checked twice: the stored watch-ui record right after the click, then the payload the
        // watch receives, which may come later.
        assertEquals(WatchUi.WatchFaceMode.DIGITAL, ((WatchUi) record("watch-ui", null)).getWatchFaceMode());
        waitFor(() -> last(WatchUi.class) != null && last(WatchUi.class).getWatchFaceMode() == WatchUi.WatchFaceMode.DIGITAL);
    }

    /** The pedometer is off by default; a toggle and a drag are stored and sent. */
    @Test
    public void complicationsToggleAndReorder() throws Exception {
        pairAndOpen();
        ViewGroup list = screenView(R.id.complication_list);
        assertEquals(Arrays.asList("Weather", "Calendar"), titles(list));
        click(list.getChildAt(1).findViewById(R.id.toggle));
        // Edit mode is entered after the toggle and before the drag, which moves Weather down by
        // one row.
        click(screenView(R.id.complications_edit));
        drag(list.getChildAt(0), 1);

        assertEquals(Arrays.asList("Calendar", "Weather"), titles(list));
        // The form is each complication id with its enabled flag, as built by complications(); the
        // same string must match both the stored record and the last payload sent.
        String expected = "[complication.calendar false, complication.weather true]";
        assertEquals(expected, complications((ComplicationsSettings) record("complication-settings", null)));
        waitFor(() -> last(ComplicationsSettings.class) != null
                && complications(last(ComplicationsSettings.class)).equals(expected));
    }

    /** Toggle, drag and slide-to-delete on the stored zones; each change is stored and sent. */
    @Test
    public void timeZonesToggleReorderAndDelete() throws Exception {
        // The zones are stored before the activity opens, so the list is built from the record;
        // storeZones gives every zone the UTC id.
        storeZones("London", "Tokyo", "Paris");
        pairAndOpen();
        ViewGroup list = screenView(R.id.time_zone_list);
        assertEquals(Arrays.asList("London", "Tokyo", "Paris"), titles(list));

        // Trace: toggle Tokyo off, drag London down one so the order becomes Tokyo, London, Paris,
        // then delete the third row, Paris, in two steps, delete and then confirm.
        click(list.getChildAt(1).findViewById(R.id.toggle));
        click(screenView(R.id.time_zones_edit));
        drag(list.getChildAt(0), 1);
        // The row is captured before the delete because positions shift afterwards.
        View paris = list.getChildAt(2);
        click(paris.findViewById(R.id.delete));
        assertEquals(View.VISIBLE, paris.findViewById(R.id.confirm_delete).getVisibility());
        click(paris.findViewById(R.id.confirm_delete));

        assertEquals(Arrays.asList("Tokyo", "London"), titles(list));
        String expected = "[Tokyo false, London true]";
        assertEquals(expected, zones(TimeZones.get(resolver)));
        waitFor(() -> last(TimeZones.class) != null && zones(last(TimeZones.class)).equals(expected));
    }

    /** A typed city is picked, its zone resolved by the web API, then stored and sent. */
    @Test
    public void addsTimeZonesByCity() throws Exception {
        pairAndOpen();
        // The typed text is partial, and lower-case without the accent for São Paulo; the
        // suggestion list must narrow to one match before it is picked.
        addZone("Tok", "Tokyo, Japan");
        addZone("sao", "São Paulo, State of São Paulo, Brazil");

        List<TimeZone> zones = TimeZones.get(resolver).getTimeZones();
        // Zones keep the order in which they were added; the id comes from the zone lookup and the
        // latitude from the picked place.
        assertEquals("Asia/Tokyo", zones.get(0).getTimeZoneId());
        assertEquals(35.6762, zones.get(0).getLocation().getLatitude(), 1e-9);
        assertEquals("America/Sao_Paulo", zones.get(1).getTimeZoneId());
        assertEquals(Arrays.asList("Tokyo, Japan", "São Paulo, State of São Paulo, Brazil"), titles(screenView(R.id.time_zone_list)));
        waitFor(() -> last(TimeZones.class) != null && last(TimeZones.class).getTimeZones().size() == 2);
    }

    /** No eleventh zone; the warning goes with "OK, thanks". */
    @Test
    public void anEleventhTimeZoneIsRefused() throws Exception {
        // Ten stored zones reach the limit, so the button shows a warning instead of pushing the
        // add screen, and the back stack stays empty.
        storeZones("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
        pairAndOpen();
        click(screenView(R.id.time_zone_button));
        assertEquals(View.VISIBLE, screenView(R.id.time_zones_warning).getVisibility());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        click(screenView(R.id.ok_thanks));
        assertEquals(View.GONE, screenView(R.id.time_zones_warning).getVisibility());
    }

    /** Time zones show from firmware build 79, also when the version arrives later. */
    @Test
    public void timeZonesNeedFirmwareBuild79() throws Exception {
        claimAndStore();
        // A profile saved before the activity opens with a version below build 79 keeps the
        // section hidden; startLink then stores the watch's own version, and the section appears
        // without a reopen.
        WatchProfile old = new WatchProfile();
        old.setUnitId(Watch.ADDRESS);
        old.setFirmwareVersion("1.0.78");
        old.save(resolver);
        openMainActivity();
        assertEquals(View.GONE, screenView(R.id.time_zones).getVisibility());

        startLink();
        waitFor(() -> screenView(R.id.time_zones).getVisibility() == View.VISIBLE);
    }

    @Test
    public void renamesTheWatch() throws Exception {
        pairAndOpen();
        click(screenView(R.id.watch_name_text));
        // The field starts with the current watch name.
        assertEquals("Watch stand-in", text(nameField()));
        nameField().setText("Kitchen");
        click(sub(activity, R.id.submit_button));

        // The watch-name record is keyed by the watch address; the new name must be stored, shown
        // in the panel and sent to the watch.
        assertEquals("Kitchen", ((WatchName) record("watch-name", Watch.ADDRESS)).getName());
        assertEquals("Kitchen", text(screenView(R.id.watch_name_text)));
        waitFor(() -> last(WatchName.class) != null && "Kitchen".equals(last(WatchName.class).getName()));
    }

    /** A name has 1 to 32 characters. */
    @Test
    public void aWatchNameHasOneTo32Characters() throws Exception {
        pairAndOpen();
        click(screenView(R.id.watch_name_text));
        nameField().setText("");
        // An empty name disables submit, yet a click still shows a toast. A 33-character name
        // shows a second toast, and neither attempt stores a record.
        assertFalse(sub(activity, R.id.submit_button).isEnabled());
        click(sub(activity, R.id.submit_button));
        assertEquals("Please enter a name for your watch.", ShadowToast.getTextOfLatestToast());
        String name32 = "abcdefghijklmnopqrstuvwxyz012345";
        nameField().setText(name32 + "6");
        click(sub(activity, R.id.submit_button));
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(record("watch-name", Watch.ADDRESS));

        nameField().setText(name32);
        click(sub(activity, R.id.submit_button));
        assertEquals(name32, ((WatchName) record("watch-name", Watch.ADDRESS)).getName());
    }

    /** The drawer's retail mode asks first, then tells the watch. */
    @Test
    public void retailModeIsConfirmedAndSent() throws Exception {
        pairAndOpen();
        click(activity.findViewById(R.id.retail_mode));
        // The confirmation overlay lives in the top-level screen; confirming hides it, and the
        // watch must then receive a RetailMode payload with enabled set.
        assertEquals(View.VISIBLE, screenView(R.id.retail_mode_confirmation).getVisibility());
        click(screenView(R.id.confirm_retail_mode));

        assertEquals(View.GONE, screenView(R.id.retail_mode_confirmation).getVisibility());
        waitFor(() -> !watch.received(RetailMode.class).isEmpty());
        assertTrue(watch.received(RetailMode.class).get(0).isEnabled());
    }

    /** The server releases the watch, the bond, the link and the watch's records go, pairing follows. */
    @Test
    public void unpairsTheWatch() throws Exception {
        pairAndOpen();
        unpair();

        // Unpairing runs asynchronously: wait for the user's unit id to empty, then settle for the
        // rest of the cleanup before checking the bond, the records and the server.
        waitFor(() -> UserManager.getInstance().getUnitId().isEmpty());
        settle();
        assertEquals(BluetoothDevice.BOND_NONE, device().getBondState());
        assertNull(record("Unit", Watch.ADDRESS));
        assertNull(WatchProfile.get(resolver, Watch.ADDRESS));
        assertNull(record("watch-name", Watch.ADDRESS));
        // A second release with this user's token must answer with status 401, so the server no
        // longer holds the claim for this user.
        assertTrue(WebApiSession.release(Watch.ADDRESS, UserManager.getInstance().getAccessToken()).startsWith("401 "));
        waitFor(() -> BluetoothStatus.bluetoothStatus(resolver).getBluetooth3ConnectionStatus() != 3);
        // The next started activity is asked to open at SETUP_CHARGE_CLEAR_STACK.
        assertEquals(SetupActivity.SETUP_CHARGE_CLEAR_STACK,
                shadowOf(activity).getNextStartedActivity().getIntExtra(SetupActivity.EXTRA_FIRST_SCREEN, 0));
    }

    /** Without a watch the drawer's "Add a watch" leads into pairing: charge reminder, then Connect. */
    @Test
    public void addAWatchLeadsToTheConnectScreen() throws Exception {
        // No unit id is stored, so the drawer entry reads Add a watch; only the user agreement is
        // marked as accepted before the activity opens.
        UserManager.getInstance().updateUserAgreementAccepted(true);
        openMainActivity();
        click(navigationButton());
        assertEquals("Add a watch", text(activity.findViewById(R.id.my_watch)));
        click(activity.findViewById(R.id.my_watch));

        // MainActivity finishes itself; the test builds SetupActivity from the intent it started
        // and moves past the first screen.
        assertTrue(activity.isFinishing());
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        click(setup.findViewById(R.id.proceed));
        assertTrue(screen(setup) instanceof SetupConnectFragment);
    }

    /** A watch held by another user (401) is still cleared here; other failures keep everything. */
    @Test
    public void unpairClearsOn401AndKeepsAllOnOtherFailures() throws Exception {
        // First case: an address this test never claimed. The unpair fails with the general toast,
        // and the stored id stays.
        UserManager.getInstance().updateUnitId("B0:C5:CA:D0:00:99");
        openMainActivity();
        unpair();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to unpair the watch. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("B0:C5:CA:D0:00:99", UserManager.getInstance().getUnitId());

        // Second case: one user claims the watch, then details are cleared and a new user signs up
        // and points at the same address. The app clears the id, the bond and the Unit record and
        // shows the other-account toast.
        claimAndStore();
        UserManager.getInstance().clearDetails();
        WebApiSession.signUp(PASSWORD);
        UserManager.getInstance().updateUnitId(Watch.ADDRESS);
        openMainActivity();
        unpair();
        waitFor(() -> UserManager.getInstance().getUnitId().isEmpty());
        assertEquals("This watch belongs to another account.", ShadowToast.getTextOfLatestToast());
        assertEquals(BluetoothDevice.BOND_NONE, device().getBondState());
        assertNull(record("Unit", Watch.ADDRESS));
    }

    /** The firmware panel tells of the server's newer firmware, fetched over Wi-Fi (its pull: DetectorsTest). */
    @Test
    public void aboutShowsVersionsSerialAndBattery() throws Exception {
        // Wi-Fi is marked as connected before opening, so the firmware check can fetch; the
        // progress text reads Update available once it has.
        AppDriver.wifiConnected();
        pairAndOpen();
        click(activity.findViewById(R.id.about));
        assertEquals("1.7.54", text(screenView(R.id.app_version)));
        assertEquals(Watch.ADDRESS, text(screenView(R.id.serial_number)));
        assertEquals(Watch.FIRMWARE_VERSION, text(screenView(R.id.software_version)));
        assertEquals(Watch.BATTERY_LEVEL + "%", text(screenView(R.id.battery_level_text)));
        waitFor(() -> text(screenView(R.id.transfer_progress)).equals("Update available"));
    }

    /** The terms open in a browser, or a toast says none can. */
    @Test
    public void legalTermsOpenInABrowser() throws Exception {
        // At first no activity resolves the view intent, so the click only shows a toast. After a
        // browser is registered for that same intent, the click starts it with the same action and
        // data.
        openMainActivity();
        click(activity.findViewById(R.id.about));
        click(screenView(R.id.legal_button));
        assertEquals("Unable to open the web page.", ShadowToast.getTextOfLatestToast());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.watchmaker.example/terms"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        click(screenView(R.id.legal_button));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(view.getData(), started.getData());
    }

    /** A category opens to its questions, a question to its answer, which stays open on recreation. */
    @Test
    public void helpOpensCategoriesAndAnswers() throws Exception {
        openMainActivity();
        click(activity.findViewById(R.id.support));
        ListView list = screenView(R.id.help_list);
        assertEquals("Getting started|Your watch|Assistant", texts(list));
        // Clicking the second category expands its three questions beneath it, so positions shift
        // and the first question becomes child 2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle();
        assertEquals("Getting started|Your watch|How do I rename my watch?|How do I add a time zone?"
                + "|How do I update my watch?|Assistant", texts(list));
        click(list.getChildAt(2));
        assertTrue(texts(list).contains("|How do I rename my watch?|Open My watch and tap the watch name.|"));

        // recreate builds a new activity instance, so the activity and the list view are looked up
        // again; the open answer has to come back after the rebuild.
        controller.recreate();
        settle();
        activity = controller.get();
        list = screenView(R.id.help_list);
        assertTrue(texts(list).contains("|How do I rename my watch?|Open My watch and tap the watch name.|"));
    }

    // --- the user's watch, as pairing leaves it

    private void claimAndStore() {
        // claim.error must be null. The Unit from the server is saved with its id copied into the
        // unit id, and the claiming user's token goes into holder for tearDown.
        WebApiSession.Outcome<Unit> claim = WebApiSession.claim(Watch.ADDRESS);
        assertNull(claim.error);
        holder = UserManager.getInstance().getAccessToken();
        claim.result.setUnitId(claim.result.getId());
        claim.result.save(resolver);
    }

    private void startLink() {
        // AppDriver.link starts the aggregator service for the watch; the link counts as ready
        // once the watch's firmware version is written to its WatchProfile.
        service = AppDriver.link(watch);
        waitFor(() -> Watch.FIRMWARE_VERSION.equals(firmware()));
    }

    /**
     * Null until a profile exists for the watch address.
     */
    private String firmware() {
        WatchProfile profile = WatchProfile.get(resolver, Watch.ADDRESS);
        return profile == null ? null : profile.getFirmwareVersion();
    }

    /**
     * Claim, then link, then open, so the activity starts with the unit and profile already
     * stored.
     */
    private void pairAndOpen() {
        claimAndStore();
        startLink();
        openMainActivity();
    }

    private void openMainActivity() {
        // setup runs create, start and resume; settle then lets the fragments load.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    private void storeZones(String... names) {
        // Each zone uses the name as both display name and location name and gets the UTC id;
        // zones are added in argument order.
        TimeZones zones = new TimeZones();
        for (String name : names) {
            TimeZone zone = new TimeZone();
            zone.setDisplayName(name);
            zone.setTimeZoneId("UTC");
            zone.setLocation(LocationBuilder.aLocation().setDisplayName(name).build());
            zones.getTimeZones().add(zone);
        }
        zones.save(resolver);
    }

    private void addZone(String typed, String city) {
        // Opens the add screen, types, waits for exactly one suggestion equal to city and picks
        // it; the screen pops itself once the zone is resolved and stored, which a back stack
        // count of zero shows.
        click(screenView(R.id.time_zone_button));
        ((TextView) sub(activity, R.id.location_autocomplete)).setText(typed);
        ListView found = sub(activity, R.id.found_locations_list);
        waitFor(() -> found.getChildCount() == 1);
        assertEquals(city, text(found.getChildAt(0)));
        found.performItemClick(found.getChildAt(0), 0, 0);
        waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        settle();
    }

    /**
     * Walks the flow: open, confirm, the on-your-watch step, the on-your-phone step, then the
     * final unpair. Each step's view must be visible before the next click.
     */
    private void unpair() {
        click(screenView(R.id.unpair_device));
        click(screenView(R.id.confirm_unpair));
        assertEquals(View.VISIBLE, sub(activity, R.id.on_your_watch).getVisibility());
        click(sub(activity, R.id.done));
        assertEquals(View.VISIBLE, sub(activity, R.id.on_your_phone).getVisibility());
        click(sub(activity, R.id.unpair_phone));
    }

    private static BluetoothDevice device() {
        // Looked up by address on every call, so the bond state read is the current one.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Watch.ADDRESS);
    }

    /**
     * Reads the serialized record of the given type and key, or null when there is none; the
     * watch-ui and complication-settings records are read with a null key.
     */
    private Object record(String type, String key) {
        return SerializedRecord.objectForType(type, key, resolver);
    }

    /** The last payload of this type that the watch stand-in received, or null. */
    private <T extends com.galteria.communication.messages.MessagePayload> T last(Class<T> type) {
        // An empty list gives null, so the waitFor conditions check for null before reading
        // fields.
        List<T> payloads = watch.received(type);
        return payloads.isEmpty() ? null : payloads.get(payloads.size() - 1);
    }

    private static String complications(ComplicationsSettings settings) {
        // Builds, for example, [complication.calendar false, complication.weather true] from the
        // ids and flags in list order, through List.toString.
        List<String> out = new ArrayList<>();
        for (ComplicationSettings c : settings.getComplications()) {
            out.add(c.getComplicationId() + " " + c.isEnabled());
        }
        return out.toString();
    }

    private static String zones(TimeZones zones) {
        // Same form, display name and enabled flag, such as [Tokyo false, London true].
        List<String> out = new ArrayList<>();
        for (TimeZone zone : zones.getTimeZones()) {
            out.add(zone.getDisplayName() + " " + zone.isEnabled());
        }
        return out.toString();
    }

    // --- the screen

    /** A view of the top-level screen. */
    private <T extends View> T screenView(int id) {
        // Searches only inside the container, so views of the sub-screens in edit_container are
        // not found here; sub() is used for those.
        return activity.findViewById(R.id.container).findViewById(id);
    }

    private TextView nameField() {
        // The field is the edit_text inside the name_edit_text view of the sub-screen.
        return sub(activity, R.id.name_edit_text).findViewById(R.id.edit_text);
    }

    private ImageView connectionIcon() {
        return screenView(R.id.bluetooth_connection_status_icon);
    }

    /** The toolbar's button: the drawer's, or up on a sub-screen. */
    private View navigationButton() {
        // Takes the first ImageButton child of the toolbar and fails the test if there is none.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    /** Each row's title, in order. */
    private static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i).findViewById(R.id.title)));
        }
        return titles;
    }

    /** The shown texts, in screen order. */
    private static String texts(View view) {
        // Joins AppDriver's texts with "|", so the tests can check order with one string or find a
        // run of neighbours with contains.
        return String.join("|", AppDriver.texts(view));
    }

    private void click(View view) {
        // performClick runs the listener at once; settle then lets posted work and fragment
        // transactions run.
        view.performClick();
        settle();
    }

    /** Drags the row by its handle, as a finger does, by this many rows (down). */
    private void drag(View row, int rows) {
        // All events share one timestamp and x 5. y starts at 10 and grows by the row height on
        // each step, so one row with a height of 100 moves from 10 to 110 and lifts at 110.
        View handle = row.findViewById(R.id.drag_handler);
        long now = SystemClock.uptimeMillis();
        float y = 10;
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= rows; i++) {
            y += row.getHeight();
            handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, y, 0));
        }
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        settle();
    }

    /**
     * Runs the main looper, animations included, while background work finishes; draws the screen
     * in between, which moves the drawer's slide.
     */
    private void settle() {
        // Ten rounds of 200 ms of looper time plus 10 ms of real sleep, about two seconds
        // simulated, give background threads real time to post results. Drawing needs a laid-out
        // window, because Bitmap.createBitmap throws on a zero width or height.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (activity != null) {
                View screen = activity.getWindow().getDecorView();
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            AppDriver.sleep(10);
        }
    }

    /** Typing goes on after the Places connection is lost; only the suggestions stop. */
    @Test
    public void typingGoesOnAfterThePlacesConnectionIsLost() throws Exception {
        pairAndOpen();
        click(screenView(R.id.time_zone_button));
        ((AddTimeZoneFragment) activity.getSupportFragmentManager().findFragmentById(R.id.edit_container)).onConnectionSuspended(1);
        TextView query = sub(activity, R.id.location_autocomplete);
        query.setText("Tok");
        settle();
        assertEquals("Tok", text(query));
        assertEquals(0, ((ListView) sub(activity, R.id.found_locations_list)).getChildCount());
    }

    /** A refused zone lookup is told and gives the input back for another pick. */
    @Test
    public void aRefusedTimeZoneLookupGivesTheInputBack() throws Exception {
        pairAndOpen();
        // Changes the API key in the app's metadata before the add screen opens, so the zone
        // lookup uses it; the test expects the REQUEST_DENIED answer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(TimeZoneService.GOOGLE_TIMEZONE_API_KEY, "");
        click(screenView(R.id.time_zone_button));
        TextView query = sub(activity, R.id.location_autocomplete);
        query.setText("Tok");
        ListView found = sub(activity, R.id.found_locations_list);
        waitFor(() -> found.getChildCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        settle();

        assertEquals("Error contacting API: REQUEST_DENIED", ShadowToast.getTextOfLatestToast());
        // After the failure, the input and the first suggestion are enabled again, and the
        // progress view is gone.
        assertTrue(query.isEnabled() && found.getAdapter().isEnabled(0));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    /** A watch version that comes without its name is shown, and firmware news still read. */
    @Test
    public void aboutTakesAWatchVersionWithoutAName() throws Exception {
        openMainActivity();
        click(activity.findViewById(R.id.about));
        // Sticky broadcasts also reach receivers registered later. The version intent carries no
        // name extra, and the update intent names the same version.
        app.sendStickyBroadcast(new Intent(BluetoothMessageManager.ACTION_WATCH_VERSION_RECEIVED)
                .putExtra(BluetoothMessageManager.EXTRA_WATCH_FIRMWARE_VERSION, "1.0.80"));
        app.sendStickyBroadcast(new Intent(FirmwareUpdateHelper.ACTION_FIRMWARE_UPDATE_AVAILABLE)
                .putExtra(FirmwareUpdateHelper.EXTRA_AVAILABLE_FIRMWARE_VERSION, "1.0.80")
                .putExtra(FirmwareUpdateHelper.EXTRA_AVAILABLE_FIRMWARE_NAME, "release"));
        settle();
        assertEquals("1.0.80", text(screenView(R.id.software_version)));
        assertEquals(View.VISIBLE, screenView(R.id.transfer_instructions).getVisibility());
    }
}
