package com.welderix.assist.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;

import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.messages.unit.WatchProfile;
import com.galteria.communication.requests.DeviceStatusRequest;
import com.galteria.data.object.analytics.AnalyticsPayload;
import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.data.object.unit.DeviceStatus;
import com.galteria.data.object.unit.ui.WatchName;
import com.galteria.data.object.user.CalendarSettings;
import com.galteria.phone_state.OlioTime;
import com.galteria.state.DoNotDisturb;
import com.galteria.state.Unit;
import com.google.android.gms.analytics.Tracker;
import com.welderix.assist.app.api.OlioApi;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.api.WebApiSession;
import com.welderix.assist.app.controller.WatchAnalytics;
import com.welderix.assist.app.core.OlioApplication;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import retrofit.client.Response;
import standin.Watch;
import standin.WebApiServer;

/**
 * The link to the watch (P10-P12), time sync (D3), the watch's firmware version (D9), record sync
 * (X1), watch analytics (X3) and the watch tracker (X4), through NotificationAggregatorService and
 * the real link on Robolectric's Bluetooth shadows, with the watch stand-in at the far end and a
 * signed-up user holding the watch on the web API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {

    private Application app;
    private ContentResolver resolver;
    private Watch watch;
    private ServiceController<NotificationAggregatorService> service;

    @Before
    public void setUp() throws Exception {
        // the app's singletons outlive a test under Robolectric
        ReflectionHelpers.setStaticField(UserManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WatchAnalytics.class, "sInstance", null);
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();

        WebApiSession.start();
        WebApiSession.signUp("Secret123");
        WebApiSession.Outcome<Unit> claim = new WebApiSession.Outcome<>();
        OlioApi.getInstance().claimUnit(Watch.ADDRESS, claim);
        assertEquals(null, claim.await().error);
        watch = Watch.attach();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        watch.detach();
        // the next test's user claims the same watch
        WebApiSession.Outcome<Response> reset = new WebApiSession.Outcome<>();
        OlioApi.getInstance().unregisterUnit(Watch.ADDRESS, reset);
        reset.await();
    }

    private void startService() {
        service = Robolectric.buildService(NotificationAggregatorService.class).create().startCommand(0, 1);
        waitFor("the link", () -> watch.isLinked() && linkState() == 3);
    }

    @Test
    public void keepsTheLinkAndReconnectsAfterTheWatchDropsIt() {
        startService();
        assertTrue(watchEvents().contains("Connected"));

        watch.dropLink();
        waitFor("the drop", () -> linkState() == 0);
        assertTrue(watchEvents().contains("Disconnected"));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor("the second link", () -> watch.links() == 2 && linkState() == 3);
    }

    @Test
    public void watchdogConnectsOnceBluetoothIsOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        service = Robolectric.buildService(NotificationAggregatorService.class).create().startCommand(0, 1);
        pause();
        assertEquals(0, watch.links());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor("the watchdog's link", () -> watch.isLinked() && linkState() == 3);
    }

    @Test
    public void sendsThroughTheBroadcastDelegateAndStoresTheAnswer() {
        startService();
        new BroadcastDelegate(app).sendMessage(new MessageBuilder().setPayload(new DeviceStatusRequest()).build());

        waitFor("the device status", () -> DeviceStatus.get(resolver).getBatteryLevel() == Watch.BATTERY_LEVEL);
        assertEquals(1, watch.received(DeviceStatusRequest.class).size());
        Intent battery = app.registerReceiver(null, new IntentFilter("com.welderix.assist.intent.action.UPDATE_BATTERY"));
        assertEquals(Watch.BATTERY_LEVEL, battery.getIntExtra("battery_level", -1));
    }

    @Test
    public void dropsAGarbledFrameAndDispatchesTheNextByPayload() {
        startService();
        watch.sendGarbledFrame();
        DoNotDisturb dnd = new DoNotDisturb();
        dnd.setEnabled(true);
        watch.send(dnd);

        waitFor("the do-not-disturb state", () -> app.registerReceiver(null,
                new IntentFilter("com.welderix.assist.intent.action.UPDATE_DND")) != null);
        Intent sticky = app.registerReceiver(null, new IntentFilter("com.welderix.assist.intent.action.UPDATE_DND"));
        assertTrue(sticky.getBooleanExtra("dnd_state", false));
        assertEquals(3, linkState());
        // stored as the watch's: not sent back to it
        pause();
        assertTrue(watch.received(DoNotDisturb.class).isEmpty());
    }

    @Test
    public void sendsTheTimeOnAZoneChangeAndAnswersATimeRequest() {
        startService();
        TimeZone before = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            waitFor("the zone change", () -> watch.received(OlioTime.class).size() == 1);
        } finally {
            TimeZone.setDefault(before);
        }
        OlioTime zone = watch.received(OlioTime.class).get(0);
        assertEquals("Asia/Tokyo", zone.getTimeZone());
        assertEquals(OlioTime.IGNORE_OLIO_TIME, zone.getTimeRequested());

        long sent = watch.requestTime();
        waitFor("the answer", () -> watch.received(OlioTime.class).size() == 2);
        assertEquals(sent, watch.received(OlioTime.class).get(1).getTimeRequested());
    }

    @Test
    public void recordsTheWatchFirmwareVersion() {
        startService();
        waitFor("the watch profile", () -> WatchProfile.get(resolver, Watch.ADDRESS) != null
                && WebApiSession.getAsUser("/api/v1/units/" + Watch.ADDRESS + "/settings/WatchProfile")
                .contains("\"firmware_version\":\"" + Watch.FIRMWARE_VERSION + "\""));
        assertEquals(Watch.FIRMWARE_VERSION, WatchProfile.get(resolver, Watch.ADDRESS).getFirmwareVersion());
        Intent version = app.registerReceiver(null, new IntentFilter(BluetoothMessageManager.ACTION_WATCH_VERSION_RECEIVED));
        assertEquals(Watch.FIRMWARE_VERSION, version.getStringExtra(BluetoothMessageManager.EXTRA_WATCH_FIRMWARE_VERSION));
    }

    @Test
    public void syncsAUserRecordToTheWatchAndTheWebAndAUnitRecordToTheWatchOnly() {
        startService();
        WatchName name = new WatchName();
        name.setUnitId(Watch.ADDRESS);
        name.setName("Kitchen");
        name.save(resolver);
        CalendarSettings calendars = new CalendarSettings();
        calendars.setCalendarIdentifiers(Arrays.asList("7"));
        calendars.save(resolver);

        waitFor("both records at the watch", () -> watch.received(CalendarSettings.class).size() == 1
                && watch.received(WatchName.class).size() == 1);
        assertEquals("Kitchen", watch.received(WatchName.class).get(0).getName());
        String settings = "/api/v1/users/" + UserManager.getInstance().getUserId() + "/settings";
        waitFor("the user record at the web", () -> WebApiSession.getAsUser(settings).contains("\"calendar-settings\""));
        assertTrue(WebApiSession.getAsUser(settings).contains("\"calendar_identifiers\":[\"7\"]"));
        assertFalse(WebApiSession.getAsUser(settings).contains("watch-name"));
    }

    @Test
    public void uploadsWatchAnalyticsToTheServerLogs() {
        startService();
        HashMap<String, List<String>> data = new HashMap<>();
        data.put("steps", Arrays.asList("1700000000,42"));
        watch.send(new AnalyticsPayload(data, 1, 1));
        pause();

        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        waitFor("the logs", () -> WebApiServer.logs().toString().contains("1700000000,42," + Watch.ADDRESS + ",1.7.54"));
    }

    private int linkState() {
        return BluetoothStatus.bluetoothStatus(resolver).getBluetooth3ConnectionStatus();
    }

    /** The actions of the watch tracker's events (category: the unit id). */
    private List<String> watchEvents() {
        Tracker tracker = ((OlioApplication) app).getWatchTracker();
        List<String> actions = new ArrayList<>();
        for (Map<String, String> hit : tracker.getHits()) {
            if (Watch.ADDRESS.equals(hit.get("&ec"))) {
                actions.add(hit.get("&ea"));
            }
        }
        return actions;
    }

    /** Lets the link's threads and the main looper run for a moment. */
    private static void pause() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
