/*
 * Exercises the real link between NotificationAggregatorService and a Watch object over
 * Robolectric's Bluetooth shadows. setUp signs a user up, claims the watch on the web API and
 * attaches the watch. Most tests then call startService, which links through AppDriver, while the
 * Bluetooth-off test builds the service itself. Checks read the link state from the
 * BluetoothStatus record, the messages the watch received, sticky broadcasts fetched with a null
 * receiver, and the server's logs. Timers advance only when the main looper is idled for set
 * durations, and waitFor polls until background threads have delivered.
 */
package com.welderix.assist.app;

import static com.welderix.assist.app.api.AppDriver.waitFor;
import static com.welderix.assist.app.api.AppDriver.watchEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;

import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.messages.unit.WatchProfile;
import com.galteria.communication.requests.DeviceStatusRequest;
import com.galteria.data.object.analytics.AnalyticsPayload;
import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.data.object.unit.DeviceStatus;
import com.galteria.data.object.user.CalendarSettings;
import com.galteria.phone_state.OlioTime;
import com.galteria.state.DoNotDisturb;
import com.welderix.assist.app.api.AppDriver;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.api.WebApiSession;
import com.welderix.assist.app.controller.WatchAnalytics;
import com.welderix.assist.app.detectors.BroadcastDelegate;
import com.welderix.assist.bluetooth.BluetoothMessageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import standin.Watch;
import standin.WebApiServer;

/**
 * The link to the watch, time sync, the watch's firmware version, record sync
 * to the watch, watch analytics and the watch tracker, through
 * NotificationAggregatorService and the real link on Robolectric's Bluetooth shadows, with the
 * watch stand-in at the far end and a signed-up user holding the watch on the web API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {

    private Application app;
    private ContentResolver resolver;
    private Watch watch;
    private ServiceController<NotificationAggregatorService> service;

    @Before
    public void setUp() throws Exception {
        AppDriver.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();

        WebApiSession.start();
        WebApiSession.signUp("Secret123");
        // A null error means the claim succeeded; without it the tests would start with a watch
        // the user does not hold.
        assertNull(WebApiSession.claim(Watch.ADDRESS).error);
        // Attached before any service starts, so the watch can answer as soon as a link is tried.
        watch = Watch.attach();
    }

    @After
    public void tearDown() throws Exception {
        // Null only if setUp failed before a test created a service.
        if (service != null) {
            service.destroy();
        }
        watch.detach();
        // the next test's user claims the same watch
        WebApiSession.release(Watch.ADDRESS, UserManager.getInstance().getAccessToken());
    }

    private void startService() {
        service = AppDriver.link(watch);
    }

    @Test
    public void keepsTheLinkAndReconnectsAfterTheWatchDropsIt() {
        startService();
        // Linking has already logged a "Connected" watch event by the time link returns.
        assertFalse(watchEvents("Connected").isEmpty());

        watch.dropLink();
        // After the watch drops the link, the stored connection status becomes 0.
        waitFor(() -> linkState() == 0);
        assertFalse(watchEvents("Disconnected").isEmpty());

        // Idling the main looper two seconds lets the service's retry run; the watch then counts a
        // second link and the status returns to 3.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> watch.links() == 2 && linkState() == 3);
    }

    @Test
    public void watchdogConnectsOnceBluetoothIsOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The service is started without AppDriver.link so that the start happens while Bluetooth
        // is off.
        service = Robolectric.buildService(NotificationAggregatorService.class).create().startCommand(0, 1);
        // with Bluetooth off the start connects nothing and leaves no thread behind
        ShadowLooper.idleMainLooper();
        // No link was attempted while the adapter was disabled.
        assertEquals(0, watch.links());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // After Bluetooth is re-enabled, one second of main-looper time lets the watchdog try
        // again, which links the watch.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> watch.isLinked() && linkState() == 3);
    }

    @Test
    public void sendsThroughTheBroadcastDelegateAndStoresTheAnswer() {
        startService();
        requestDeviceStatus();

        // The answer's battery level reaches the stored DeviceStatus record; the watch must have
        // received exactly one request for it.
        waitFor(() -> DeviceStatus.get(resolver).getBatteryLevel() == Watch.BATTERY_LEVEL);
        assertEquals(1, watch.received(DeviceStatusRequest.class).size());
        // registerReceiver with a null receiver returns the last sticky broadcast for the filter,
        // so this reads the battery update the answer produced.
        Intent battery = app.registerReceiver(null, new IntentFilter("com.welderix.assist.intent.action.UPDATE_BATTERY"));
        assertEquals(Watch.BATTERY_LEVEL, battery.getIntExtra("battery_level", -1));
    }

    @Test
    public void aGarbledFrameKeepsTheLinkAndTheWatchsRecordIsNotSentBack() {
        startService();
        // A corrupted frame comes before the valid record, so the record shows that the link
        // recovered and kept reading.
        watch.sendGarbledFrame();
        DoNotDisturb dnd = new DoNotDisturb();
        dnd.setEnabled(true);
        watch.send(dnd);

        // The sticky DND broadcast marks that the watch's record has been handled.
        waitFor(() -> app.registerReceiver(null, new IntentFilter("com.welderix.assist.intent.action.UPDATE_DND")) != null);
        assertEquals(3, linkState());
        // a round trip after the record was stored: anything sent back would be at the watch first
        requestDeviceStatus();
        waitFor(() -> !watch.received(DeviceStatusRequest.class).isEmpty());
        // The DND record came from the watch, so none is sent back to it; the round trip above
        // gives any such echo time to arrive first.
        assertTrue(watch.received(DoNotDisturb.class).isEmpty());
    }

    @Test
    public void sendsTheTimeOnAZoneChangeAndAnswersATimeRequest() {
        startService();
        TimeZone before = TimeZone.getDefault();
        try {
            // The zone is changed on the JVM default, which the service reads when the change
            // broadcast arrives.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            waitFor(() -> watch.received(OlioTime.class).size() == 1);
        } finally {
            // Restored in finally so that later tests do not run in the Tokyo zone even when the
            // wait fails.
            TimeZone.setDefault(before);
        }
        OlioTime zone = watch.received(OlioTime.class).get(0);
        assertEquals("Asia/Tokyo", zone.getTimeZone());
        // A time pushed on a zone change carries IGNORE_OLIO_TIME as its requested time, while the
        // answer to a request below echoes that request's value.
        assertEquals(OlioTime.IGNORE_OLIO_TIME, zone.getTimeRequested());

        // requestTime returns the value the watch sent, which the answer must carry back
        // unchanged.
        long sent = watch.requestTime();
        waitFor(() -> watch.received(OlioTime.class).size() == 2);
        assertEquals(sent, watch.received(OlioTime.class).get(1).getTimeRequested());
    }

    @Test
    public void recordsTheWatchFirmwareVersion() {
        startService();
        // Waits until both the local WatchProfile record exists and the server's WatchProfile
        // setting holds the same firmware version, so the upload is checked as well as the local
        // store.
        waitFor(() -> WatchProfile.get(resolver, Watch.ADDRESS) != null
                && WebApiSession.getAsUser("/api/v1/units/" + Watch.ADDRESS + "/settings/WatchProfile")
                .contains("\"firmware_version\":\"" + Watch.FIRMWARE_VERSION + "\""));
        assertEquals(Watch.FIRMWARE_VERSION, WatchProfile.get(resolver, Watch.ADDRESS).getFirmwareVersion());
        // The version also goes out as a sticky broadcast, read back with a null receiver.
        Intent version = app.registerReceiver(null, new IntentFilter(BluetoothMessageManager.ACTION_WATCH_VERSION_RECEIVED));
        assertEquals(Watch.FIRMWARE_VERSION, version.getStringExtra(BluetoothMessageManager.EXTRA_WATCH_FIRMWARE_VERSION));
    }

    /** The sync monitor's rules (which record goes where) are in SerializedRecordSyncMonitorTest. */
    @Test
    public void aSavedRecordReachesTheWatchOverTheLink() {
        startService();
        CalendarSettings calendars = new CalendarSettings();
        calendars.setCalendarIdentifiers(Arrays.asList("7"));
        calendars.save(resolver);

        waitFor(() -> watch.received(CalendarSettings.class).size() == 1);
        assertEquals(Arrays.asList("7"), watch.received(CalendarSettings.class).get(0).getCalendarIdentifiers());
    }

    @Test
    public void uploadsWatchAnalyticsToTheServerLogs() {
        startService();
        HashMap<String, List<String>> data = new HashMap<>();
        data.put("steps", Arrays.asList("1700000000,42"));
        // The payload holds one "time,value" entry under "steps".
        watch.send(new AnalyticsPayload(data, 1, 1));
        // cached, and its 60 s upload timer set on the analytics thread, before the clock moves
        waitFor(() -> {
            // The analytics thread is read by reflection; it is null until the payload has been
            // received.
            HandlerThread thread = ReflectionHelpers.getField(WatchAnalytics.getInstance(), "mThread");
            // A next scheduled time other than Duration.ZERO means the upload timer is on that
            // thread's looper, so moving the clock now will reach it.
            return thread != null && shadowOf(thread.getLooper()).getNextScheduledTaskTime() != Duration.ZERO;
        });

        // Advances the clock past the 60-second upload timer; the analytics thread's task then
        // becomes due.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // The server log line joins the payload entry, the watch's address and a version string.
        waitFor(() -> WebApiServer.logs().toString().contains("1700000000,42," + Watch.ADDRESS + ",1.7.54"));
    }

    /**
     * Reads the connection status from the stored BluetoothStatus record; the tests compare it
     * with 0 after a drop and 3 once linked.
     */
    private int linkState() {
        return BluetoothStatus.bluetoothStatus(resolver).getBluetooth3ConnectionStatus();
    }

    private void requestDeviceStatus() {
        // Builds a message carrying an empty DeviceStatusRequest and sends it through a new
        // BroadcastDelegate on the application context.
        new BroadcastDelegate(app).sendMessage(new MessageBuilder().setPayload(new DeviceStatusRequest()).build());
    }
}
