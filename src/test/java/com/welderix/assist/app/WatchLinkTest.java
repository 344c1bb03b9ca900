package com.welderix.assist.app;

import static org.junit.Assert.assertEquals;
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
import com.google.android.gms.analytics.Tracker;
import com.sun.net.httpserver.HttpServer;
import com.welderix.assist.app.api.OlioApi;
import com.welderix.assist.app.api.UserManager;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.Watch;

/**
 * The link to the watch (P10-P12), time sync (D3), the watch's firmware version (D9), record sync
 * (X1), watch analytics (X3) and the watch tracker (X4), through NotificationAggregatorService and
 * the real link on Robolectric's Bluetooth shadows, with the watch stand-in at the far end.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {

    /** What reaches the web API: "METHOD path body" per request (until the web API stand-in joins). */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private Application app;
    private ContentResolver resolver;
    private Watch watch;
    private ServiceController<NotificationAggregatorService> service;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + read(exchange.getRequestBody()));
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("assist.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
        // the app's singletons outlive a test under Robolectric
        ReflectionHelpers.setStaticField(OlioApi.class, "sInstance", null);
        ReflectionHelpers.setStaticField(UserManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WatchAnalytics.class, "sInstance", null);
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();

        watch = Watch.attach();
        UserManager.getInstance().updateUnitId(Watch.ADDRESS);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        watch.detach();
        server.stop(0);
        System.clearProperty("assist.api.url");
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
                && request("PUT /api/v1/settings/WatchProfile ") != null);
        assertEquals(Watch.FIRMWARE_VERSION, WatchProfile.get(resolver, Watch.ADDRESS).getFirmwareVersion());
        assertTrue(request("PUT /api/v1/settings/WatchProfile ").contains(Watch.FIRMWARE_VERSION));
        Intent version = app.registerReceiver(null, new IntentFilter(BluetoothMessageManager.ACTION_WATCH_VERSION_RECEIVED));
        assertEquals(Watch.FIRMWARE_VERSION, version.getStringExtra(BluetoothMessageManager.EXTRA_WATCH_FIRMWARE_VERSION));
    }

    @Test
    public void syncsAUserRecordToTheWatchAndTheWebAndAUnitRecordToTheWatchOnly() {
        startService();
        CalendarSettings calendars = new CalendarSettings();
        calendars.setCalendarIdentifiers(Arrays.asList("7"));
        calendars.save(resolver);
        WatchName name = new WatchName();
        name.setUnitId(Watch.ADDRESS);
        name.setName("Kitchen");
        name.save(resolver);

        waitFor("both records at the watch", () -> watch.received(CalendarSettings.class).size() == 1
                && watch.received(WatchName.class).size() == 1);
        assertEquals("Kitchen", watch.received(WatchName.class).get(0).getName());
        waitFor("the user record at the web", () -> request("PUT /api/v1/settings/calendar-settings ") != null);
        assertTrue(request("PUT /api/v1/settings/calendar-settings ").contains("\"user\""));
        assertEquals(null, request("PUT /api/v1/settings/watch-name "));
    }

    @Test
    public void uploadsWatchAnalyticsToTheServerLogs() {
        startService();
        HashMap<String, List<String>> data = new HashMap<>();
        data.put("steps", Arrays.asList("1700000000,42"));
        watch.send(new AnalyticsPayload(data, 1, 1));
        pause();

        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        waitFor("the logs", () -> request("POST /api/v1/logs ") != null);
        assertTrue(request("POST /api/v1/logs ").contains("1700000000,42," + Watch.ADDRESS + ",1.7.54"));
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

    private String request(String start) {
        synchronized (requests) {
            for (String request : requests) {
                if (request.startsWith(start)) {
                    return request;
                }
            }
        }
        return null;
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

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
