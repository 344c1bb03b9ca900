/*
 * Drives the debug console of MainActivity from end to end. Each test starts from a signed-up user
 * whose watch is claimed, stored, attached and linked. It opens the console by tapping the battery
 * gauge, presses console controls through AppDriver, and checks what the Watch object received
 * over the link or what the app stored through the ContentResolver. The setup order matters: the
 * claimed unit is saved before the link is made, and the link exists before MainActivity is built,
 * because the gauge is asserted shown. Teardown destroys the service, detaches the watch, releases
 * the claim for the next test's user and deletes any firmware file a test wrote.
 */
package com.welderix.assist.app;

import static com.welderix.assist.app.api.AppDriver.settle;
import static com.welderix.assist.app.api.AppDriver.startedServices;
import static com.welderix.assist.app.api.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.galteria.communication.messages.olio_updates.UseSampleDataUpdate;
import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.NotificationFilters;
import com.galteria.communication.notifications.new_notifications.RemoteActions.ClearDatabaseTableRemoteAction;
import com.galteria.communication.notifications.new_notifications.RemoteActions.DeleteDatabaseFilesRemoteAction;
import com.galteria.communication.notifications.new_notifications.RemoteActions.DeleteFileRemoteAction;
import com.galteria.communication.notifications.new_notifications.RemoteActions.RebootDeviceRemoteAction;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.data.object.assistant.CategoriesToIgnore;
import com.galteria.data.object.context.PersonalAssistantContext;
import com.galteria.data.object.unit.FirmwareProfile;
import com.galteria.data.object.user.Location;
import com.galteria.data.object.user.Locations;
import com.galteria.phone_state.CalendarComplicationData;
import com.galteria.phone_state.OlioTime;
import com.galteria.state.RetailMode;
import com.galteria.state.Unit;
import com.welderix.assist.R;
import com.welderix.assist.app.activities.MainActivity;
import com.welderix.assist.app.api.AppDriver;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.api.WebApiSession;
import com.welderix.assist.app.detectors.olio.updates.FileSystemAPIMocker;
import com.welderix.assist.app.detectors.web.WebActionListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.Watch;

/**
 * The debug console: opened from the watch screen of MainActivity while
 * the phone is linked to the watch stand-in, with the web API stand-in behind the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugConsoleTest {

    /**
     * Checked with containsAll against AppDriver.startedServices(), so other services the app
     * starts do not fail the check; only these two must be among them.
     */
    private static final List<String> SERVICES =
            Arrays.asList(NotificationAggregatorService.class.getName(), WebActionListener.class.getName());

    private Application app;
    private ContentResolver resolver;
    private Watch watch;
    /**
     * The controller AppDriver.link returns; tearDown destroys it before the watch detaches.
     */
    private ServiceController<NotificationAggregatorService> service;
    private MainActivity activity;
    /**
     * Set only by the firmware test, so tearDown's delete is skipped everywhere else.
     */
    private File firmware;

    @Before
    public void openConsole() throws Exception {
        // The web API session starts before signUp, and the claim and release calls below go
        // through it.
        WebApiSession.start();
        WebApiSession.signUp("Secret123");
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // as the setup leaves it: the watch claimed, its unit stored, bonded and linked
        WebApiSession.claim(Watch.ADDRESS).result.save(resolver);
        watch = Watch.attach();
        // The link is made before MainActivity is built, so the watch screen can show its linked
        // state when it first appears.
        service = AppDriver.link(watch);

        // setup() runs the activity through its lifecycle, and settle() lets posted work finish
        // before the gauge's visibility is read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // the watch screen's battery gauge shows while linked; a tap on it opens the console
        assertTrue(activity.findViewById(R.id.battery_level_progress).isShown());
        // The tap replaces edit_container's content with the console, so every test begins on
        // DebugFragment.
        click(R.id.battery_level_progress);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.edit_container) instanceof DebugFragment);
    }

    @After
    public void tearDown() throws Exception {
        // Null only when openConsole failed before link returned; the check keeps teardown from
        // throwing over the first failure.
        if (service != null) {
            service.destroy();
        }
        if (watch != null) {
            watch.detach();
        }
        // the next test's user claims the watch again
        WebApiSession.release(Watch.ADDRESS, UserManager.getInstance().getAccessToken());
        // Null unless addsALocationAndSendsTheFirmwareFile wrote the file.
        if (firmware != null) {
            firmware.delete();
        }
    }

    /** The link shows; Connect lists the bonded watch and links to the one picked. */
    @Test
    public void connectsToTheDeviceChosenInTheList() {
        // While linked, the device line reads "Connected to " followed by the watch's name.
        assertEquals("Connected to " + Watch.NAME, text(R.id.device_text));
        assertTrue(startedServices().containsAll(SERVICES));
        // unpaired (as Utils.unpairPhone leaves it), the watch is picked again
        UserManager.getInstance().updateUnitId(null);
        // Connect starts DeviceListActivity for a result; the request is taken from the shadow's
        // started-activity queue and used to build that screen directly.
        click(R.id.button_connect);
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request).setup().get();
        ListView devices = list.findViewById(R.id.device_list);
        // The first row of the device list names the bonded watch, read from the row view the
        // adapter builds.
        assertEquals(Watch.NAME, AppDriver.text(devices.getAdapter().getView(0, null, devices).findViewById(R.id.name)));
        shadowOf(devices).performItemClick(0);
        // Picking a row finishes the list screen, which by then holds its result code and intent.
        assertTrue(list.isFinishing());
        // The list's result is fed back to MainActivity as if the picker had returned, which is
        // what links the chosen device.
        shadowOf(activity).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        settle();

        // The picked address is stored again as the unit id that was cleared above.
        assertEquals(Watch.ADDRESS, UserManager.getInstance().getUnitId());
        assertTrue(startedServices().containsAll(SERVICES));
    }

    /** Stream items, notifications, times, the calendar complication and sample data. */
    @Test
    public void sendsTestContent() {
        // the link's opening complication first
        waitFor(() -> !watch.received(CalendarComplicationData.class).isEmpty());
        // Counted after the opening complication arrived, so the final assertion checks that the
        // button added exactly one more.
        int complications = watch.received(CalendarComplicationData.class).size();
        click(R.id.button_urgent_left);
        ((EditText) activity.findViewById(R.id.sbn_count)).setText("2");
        click(R.id.button_send_multiple_sbns);
        click(R.id.button_update_time);
        click(R.id.button_update_calendar_complication);
        click(R.id.button_use_sample_data);

        // Waits only for the last tap's message; the assertions after it read the earlier messages
        // without waiting, so they rely on the link delivering in the order sent.
        waitFor(() -> watch.received(UseSampleDataUpdate.class).size() == 1);
        assertEquals("CRITICAL NEWS", watch.received(StreamItem.class).get(0).getOverviewTopText());
        List<AndroidSBNContent> sbns = watch.received(AndroidSBNContent.class);
        assertEquals("text 1|text 2", sbns.get(0).getText() + "|" + sbns.get(1).getText());
        // The time update carries the JVM's default time zone ID.
        assertEquals(java.util.TimeZone.getDefault().getID(), watch.received(OlioTime.class).get(0).getTimeZone());
        assertEquals(complications + 1, watch.received(CalendarComplicationData.class).size());
    }

    /** Each tap stores the next value of the context, which syncs to the watch. */
    @Test
    public void cyclesAnAssistantContext() {
        // The first tap stores "dry" and the second "wet", so the context steps through its values
        // one per tap.
        click(R.id.button_weather_context);
        assertEquals("dry", text(R.id.context_weather_text));
        click(R.id.button_weather_context);
        assertEquals("wet", text(R.id.context_weather_text));

        // Read from the record store right after the tap, before the sync to the watch is awaited
        // below.
        assertEquals("wet", PersonalAssistantContext.personalAssistantContext(resolver, "weather").getContextValue());
        // lastContext is used because the watch received more than one weather context; only the
        // latest must be "wet".
        waitFor(() -> lastContext("weather").equals("wet"));
    }

    /** A reboot, a chosen table to clear, a file to delete, retail mode. */
    @Test
    public void sendsMaintenanceActions() {
        click(R.id.remote_action_reboot_watch_button);
        Spinner tables = activity.findViewById(R.id.tables_dropdown);
        // Only one clear action reaches the watch, from the tap after the selection; this first
        // tap, made with the spinner at its initial position, sends none.
        click(R.id.remote_action_clear_database_button);
        tables.setSelection(2);
        click(R.id.remote_action_clear_database_button);
        ((EditText) activity.findViewById(R.id.delete_file_edit_text)).setText("/sdcard/olio/log.txt");
        ((CheckBox) activity.findViewById(R.id.reboot_after_delete_checkbox)).setChecked(true);
        // The path and the reboot flag set above both travel in the one DeleteFileRemoteAction.
        click(R.id.delete_file_button);
        click(R.id.button_retail_mode_on);

        // RetailMode is sent by the last tap, so waiting for it is waiting for the whole sequence.
        waitFor(() -> watch.received(RetailMode.class).size() == 1);
        assertEquals(1, watch.received(RebootDeviceRemoteAction.class).size());
        List<ClearDatabaseTableRemoteAction> cleared = watch.received(ClearDatabaseTableRemoteAction.class);
        assertEquals(1, cleared.size());
        assertEquals(tables.getSelectedItem(), cleared.get(0).getTableName());
        DeleteFileRemoteAction delete = watch.received(DeleteFileRemoteAction.class).get(0);
        assertEquals("/sdcard/olio/log.txt", delete.getFilePath());
        assertTrue(delete.isRebootAfterDelete());
        assertTrue(watch.received(RetailMode.class).get(0).isEnabled());
    }

    /** A factory reset wipes the watch, then releases it and unpairs after five seconds. */
    @Test
    public void factoryResetWipesTheWatchThenUnpairs() throws Exception {
        click(R.id.button_factory_reset);
        // The wipe sends both a database-files removal and a single file deletion, the latter for
        // a path ending in bt_client_fb_stamp.
        waitFor(() -> watch.received(DeleteDatabaseFilesRemoteAction.class).size() == 1);
        assertTrue(watch.received(DeleteFileRemoteAction.class).get(0).getFilePath().endsWith("bt_client_fb_stamp"));
        // Right after the wipe the unit id is still stored; the unpair waits on a five-second
        // delay.
        assertEquals(Watch.ADDRESS, UserManager.getInstance().getUnitId());

        // Advancing the main looper's clock by five seconds runs the delayed unpair.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The unpaired unit id is an empty string, not null, since isEmpty() is called on it.
        waitFor(() -> UserManager.getInstance().getUnitId().isEmpty());
        // unpaired, the app leads into pairing
        assertTrue(activity.isFinishing());
        // Releasing again with the user's token gets a response starting with "401 ", so the app's
        // own release already happened.
        assertTrue(WebApiSession.release(Watch.ADDRESS, UserManager.getInstance().getAccessToken()).startsWith("401 "));
    }

    /** A claim with a SKU picked in the list stores the unit with that SKU. */
    @Test
    public void claimsTheUnitWithTheChosenSku() {
        Spinner skus = activity.findViewById(R.id.skus_spinner);
        // Index 5 of the SKU list is the one whose stored SKU is "H1B-SKU-05".
        skus.setSelection(5);
        click(R.id.claim_unit_button);

        // The claim finishes in the background, so the stored unit is polled until it has the
        // chosen SKU.
        waitFor(() -> "H1B-SKU-05".equals(Unit.get(resolver, Watch.ADDRESS).getProduct().getSku()));
        assertEquals("Model One, steel, black leather", Unit.get(resolver, Watch.ADDRESS).getProduct().getName());
    }

    /** The checked categories replace the stored list, one version up. */
    @Test
    public void storesTheCategoriesToIgnore() {
        activity.findViewById(R.id.category_checkbox_email).performClick();
        activity.findViewById(R.id.category_checkbox_NEWS).performClick();
        click(R.id.ignore_categories_button);
        // The version after the first store; the second store must raise it by exactly one.
        long version = CategoriesToIgnore.get(resolver).getVersionNumber();
        // Unchecking email leaves only NEWS checked for the second store, which replaces the list
        // rather than adding to it.
        activity.findViewById(R.id.category_checkbox_email).performClick();
        click(R.id.ignore_categories_button);

        CategoriesToIgnore stored = CategoriesToIgnore.get(resolver);
        assertEquals(Arrays.asList(NotificationFilters.Category.NEWS), stored.getCategoriesToIgnore());
        assertEquals(version + 1, stored.getVersionNumber());
    }

    /** A dummy location is stored; the firmware file on the card goes to the watch. */
    @Test
    public void addsALocationAndSendsTheFirmwareFile() throws Exception {
        click(R.id.button_add_location);
        // The added location is stored under the display name "name", with latitude 87 and
        // longitude 122.
        Location added = Locations.get(resolver).getLocation("name");
        assertEquals(87, added.getLatitude(), 0);
        assertEquals(122, added.getLongitude(), 0);

        // where the card's firmware file is looked for (set once, when the class was first loaded)
        firmware = new File((String) ReflectionHelpers.getStaticField(FileSystemAPIMocker.class, "firmwareUpdateFilePath"));
        // The directory may not exist on the test host, so it is created before the three-byte
        // file is written.
        firmware.getParentFile().mkdirs();
        Files.write(firmware.toPath(), new byte[]{1, 2, 3});
        // The send reads the file at the path fetched above and sends one FirmwareProfile, whose
        // version and file identifier are checked next.
        click(R.id.button_send_updates);
        waitFor(() -> watch.received(FirmwareProfile.class).size() == 1);
        FirmwareProfile profile = watch.received(FirmwareProfile.class).get(0);
        assertEquals("1.0.92", profile.getVersion());
        assertEquals("olio-firmware.zip", profile.getFileMetadata().getFileIdentifier());
    }

    /**
     * Scans every context the watch received in arrival order and keeps the last value with this
     * name; it returns "" when none matched, so the waitFor condition can run before any sync
     * without a null.
     */
    private String lastContext(String name) {
        String value = "";
        for (PersonalAssistantContext context : watch.received(PersonalAssistantContext.class)) {
            if (context.getContextName().equals(name)) {
                value = context.getContextValue();
            }
        }
        return value;
    }

    /**
     * Reads the view's text through AppDriver.text, as the other tests do.
     */
    private String text(int id) {
        return AppDriver.text(activity.findViewById(id));
    }

    /**
     * Clicks through AppDriver.click, unlike performClick in storesTheCategoriesToIgnore, which
     * clicks the checkboxes directly.
     */
    private void click(int id) {
        AppDriver.click(activity.findViewById(id));
    }

    /** The unpair still follows once the user has left the console within the five seconds. */
    @Test
    public void factoryResetUnpairsAfterTheConsoleIsLeft() throws Exception {
        click(R.id.button_factory_reset);
        waitFor(() -> watch.received(DeleteDatabaseFilesRemoteAction.class).size() == 1);
        // Leaving the console between the wipe and the delayed unpair; the assertion below proves
        // the fragment is gone.
        activity.onBackPressed();
        settle();
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.edit_container) instanceof DebugFragment);

        // The delayed unpair still clears the unit id after the console has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> UserManager.getInstance().getUnitId().isEmpty());
    }
}
