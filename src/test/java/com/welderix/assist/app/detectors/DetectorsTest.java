/*
 * Starts NotificationAggregatorService through AppDriver.link with a Watch attached at the stored
 * unit address, feeds each detector its input (stored records, a last known location, Play
 * services intents, broadcasts, calendar rows, files or looper time) and reads back what reached
 * the watch or what was stored as a PersonalAssistantContext. setUp clears the singletons and Play
 * services requests that would carry over between Robolectric tests, and starts the web API and
 * forecast servers before the service reads their URLs. tearDown destroys the service, detaches
 * the watch, turns off the firmware damage switch and deletes the files a test wrote. Events is an
 * in-memory calendar provider registered under CalendarContract's authority. Most checks poll with
 * waitFor, because the detectors work on threads of their own.
 */
package com.welderix.assist.app.detectors;

import static com.welderix.assist.app.api.AppDriver.startedServices;
import static com.welderix.assist.app.api.AppDriver.waitFor;
import static com.welderix.assist.app.api.AppDriver.watchEvents;
import static com.welderix.assist.app.api.AppDriver.wifiConnected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.messages.files.FileChunk;
import com.galteria.communication.messages.filters.Filter;
import com.galteria.communication.messages.olio_updates.JsonFileUpdate;
import com.galteria.communication.messages.olio_updates.UiUpdate;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.communication.requests.DeviceStatusRequest;
import com.galteria.data.object.context.PersonalAssistantContext;
import com.galteria.data.object.location.OlioLocation;
import com.galteria.data.object.transfer.FileTransfer;
import com.galteria.data.object.unit.FirmwareProfile;
import com.galteria.data.object.unit.ui.TimeZone;
import com.galteria.data.object.unit.ui.TimeZones;
import com.galteria.data.object.user.ActivityTime;
import com.galteria.data.object.user.ActivityTimeBuilder;
import com.galteria.data.object.user.ActivityTimes;
import com.galteria.data.object.user.CalendarSettings;
import com.galteria.data.object.user.LocationBuilder;
import com.galteria.data.object.user.Locations;
import com.galteria.phone_state.CalendarComplicationData;
import com.galteria.phone_state.CalendarEvent;
import com.galteria.phone_state.Weather;
import com.galteria.phone_state.WeatherComplicationData;
import com.galteria.util.FileHash;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.sun.net.httpserver.HttpServer;
import com.welderix.assist.app.NotificationAggregatorService;
import com.welderix.assist.app.api.AppDriver;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.api.WeatherApi;
import com.welderix.assist.app.api.WebApiSession;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.detectors.firmware.FirmwareUpdateHelper;
import com.welderix.assist.app.detectors.olio.updates.FileSystemAPIMocker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import standin.ForecastServer;
import standin.Watch;
import standin.WebApiServer;

/**
 * The detectors that NotificationAggregatorService runs, with the service and its
 * link up, the watch stand-in at the far end, the web API and forecast stand-ins, Play services'
 * stand-in and a calendar provider standing in for Android's.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectorsTest {

    /**
     * 3,600,000 ms, used for calendar event times and for the hourly time-context check.
     */
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    private Application app;
    private ContentResolver resolver;
    private Watch watch;
    /**
     * Stays null until startService runs; tearDown destroys it only when it was made.
     */
    private ServiceController<NotificationAggregatorService> service;
    /**
     * A new provider for each test, so calendar rows do not carry over from one test to the next.
     */
    private final Events calendar = new Events();
    /** Files put where FileSystemAPIMocker looks (a folder fixed when its class loaded, shared by tests). */
    private final List<File> written = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Nulls the UserManager and WatchAnalytics singletons so this test's use makes fresh ones.
        AppDriver.resetSingletons();
        // The firmware helper is a singleton too, and its state would otherwise carry over between
        // tests.
        ReflectionHelpers.setStaticField(FirmwareUpdateHelper.class, "sInstance", null);
        // Play services' stand-in keeps its requests in statics, which outlive a test
        LocationServices.GeofencingApi.reset();
        // Both Play services APIs are reset, so the geofence and activity checks see only this
        // test's registrations.
        ActivityRecognition.ActivityRecognitionApi.reset();
        // Cleared so the weather client is built again in this test, after any forecast URL
        // property the test sets.
        ReflectionHelpers.setStaticField(WeatherApi.class, "sWeatherServiceRef", null);
        // Both servers are started before the service, which asks them for firmware and forecasts
        // as soon as it links.
        WebApiSession.start();
        ForecastServer.start();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Queries to the calendar authority now reach the Events provider below.
        ShadowContentResolver.registerProviderInternal(CalendarContract.AUTHORITY, calendar);
        // The watch is attached before any test links, so the link has a far end to connect to.
        watch = Watch.attach();
        // The service links to this unit, and serverFirmware reads the same address from the web
        // API.
        UserManager.getInstance().updateUnitId(Watch.ADDRESS);
    }

    @After
    public void tearDown() {
        // Null when a test failed before it called startService, or never called it.
        if (service != null) {
            service.destroy();
        }
        watch.detach();
        // The server is shared between tests, so a damage switch left on would spoil the next
        // firmware download.
        WebApiServer.damageNextFirmwareDownload(false);
        // The FileSystemAPIMocker folders are shared between tests, so every file written with
        // write is deleted here.
        for (File file : written) {
            file.delete();
        }
    }

    @Test
    public void enteringAGeofenceSetsTheLocationContext() throws Exception {
        Locations locations = new Locations();
        locations.addLocation(LocationBuilder.aLocation().setDisplayName("Home").setLatitude(40.7128).setLongitude(-74.0060).build());
        locations.addLocation(LocationBuilder.aLocation().setDisplayName("Work").setLatitude(40.7484).setLongitude(-73.9857).build());
        // Saved before the service starts, so the detector registers a fence for each location
        // when it links.
        locations.save(resolver);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // About 22 m north and 8 m west of Home, and several kilometres from Work, so the first
        // fix is inside Home's fence.
        here.setLatitude(40.7130);
        here.setLongitude(-74.0061);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        startService();

        // The context is set from the last known location shortly after the link comes up, so the
        // test waits for it.
        waitFor(() -> "Home".equals(context("location")));
        // The phone's own position is stored as well, as text.
        assertEquals("40.713", OlioLocation.olioLocation(resolver).getLatitude());
        List<String> fences = new ArrayList<>();
        // Each fence's request id is the location's display name.
        for (Geofence fence : LocationServices.GeofencingApi.getGeofences()) {
            fences.add(fence.getRequestId());
        }
        assertTrue(fences.containsAll(Arrays.asList("Home", "Work")));

        // Entering Work overrides the context that the phone's position gave, although the phone
        // still sits near Home.
        fence(Geofence.GEOFENCE_TRANSITION_ENTER, "Work");
        waitFor(() -> "Work".equals(context("location")));
        // The new context is sent to the watch as well as stored.
        waitFor(() -> watchContexts().contains("location=Work"));
        fence(Geofence.GEOFENCE_TRANSITION_EXIT, "Work");
        // Leaving a fence sets "unknown" rather than going back to Home.
        waitFor(() -> "unknown".equals(context("location")));
    }

    /**
     * Only entering or leaving a vehicle, with a confidence of 30 or more, changes the context;
     * the detector starts as if in a vehicle, so the first other activity counts as leaving it.
     */
    @Test
    public void physicalActivityContextFollowsVehicleChanges() throws Exception {
        startService();
        // A request with a 60000 ms interval is among those registered with activity recognition.
        assertTrue(ActivityRecognition.ActivityRecognitionApi.getRequests().containsValue(60000L));

        // Walking at 70 counts as leaving the vehicle the detector starts in, so the context
        // becomes walking.
        activity(DetectedActivity.WALKING, 70);
        assertEquals("walking", context("physicalActivity"));
        // Still at 90 neither enters nor leaves a vehicle, so the context stays walking despite
        // the high confidence.
        activity(DetectedActivity.STILL, 90);
        assertEquals("walking", context("physicalActivity"));
        // In a vehicle at 29 is one below the limit and is ignored.
        activity(DetectedActivity.IN_VEHICLE, 29);
        assertEquals("walking", context("physicalActivity"));
        // At exactly 30 the limit is met, so entering the vehicle counts.
        activity(DetectedActivity.IN_VEHICLE, 30);
        assertEquals("inVehicle", context("physicalActivity"));
        // Running at 60 leaves the vehicle, so the context becomes running.
        activity(DetectedActivity.RUNNING, 60);
        assertEquals("running", context("physicalActivity"));
    }

    /** The "time" context on each link and every hour after. */
    @Test
    public void timeContextFollowsTheActivityTimesHourly() throws Exception {
        // An all-day activity time, stored before the link so it is read when the link comes up.
        saveAllDayActivityTime("Focus");
        startService();
        waitFor(() -> "Focus".equals(context("time")));

        // Replacing the stored activity time does nothing at once; the context changes only at the
        // next hourly check.
        saveAllDayActivityTime("Errands");
        // One second short of an hour of looper time, so the hourly check has not yet run.
        ShadowLooper.idleMainLooper(HOUR - 1000, TimeUnit.MILLISECONDS);
        assertEquals("Focus", context("time"));
        // The last second reaches the full hour, and the check reads the new activity time.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("Errands", context("time"));
    }

    @Test
    public void weatherForThePhoneAndEachTimeZoneReachesTheWatch() throws Exception {
        new OlioLocation("37.774900", "-122.419400").save(resolver);
        // A second place, with its own city name, whose forecast the service fetches next to the
        // phone's.
        storeTokyoTimeZone();
        startService();

        // The phone's own forecast comes with an empty city name and the time zone's with "Tokyo",
        // as weather looks them up.
        waitFor(() -> weather("") != null && weather("Tokyo") != null);
        assertEquals(12, weather("").getWeatherStateForecast().size());
        // hours 1 to 12 of the forecast: the first is the next hour
        Weather home = new TreeMap<>(weather("").getWeatherStateForecast()).firstEntry().getValue();
        Weather inTokyo = new TreeMap<>(weather("Tokyo").getWeatherStateForecast()).firstEntry().getValue();
        // The expected temperature is ForecastServer.temperature for the city's latitude plus one,
        // cut to an int as the forecast entry holds it.
        assertEquals((int) (ForecastServer.temperature(37.7749) + 1), home.getTemperature());
        assertEquals((int) (ForecastServer.temperature(35.6762) + 1), inTokyo.getTemperature());
        assertEquals("Clear", inTokyo.getWeatherState());
        // The weather context follows the phone's dry forecast.
        assertEquals("dry", context("weather"));
    }

    /** The next 12 h of the chosen calendars' timed events, in order. */
    @Test
    public void calendarComplicationCarriesTheChosenCalendarsNextEventsInOrder() throws Exception {
        long now = System.currentTimeMillis();
        // Added out of order: only a start-time sort gives the asserted order.
        calendar.add(1, "Work", false, now + 5 * HOUR, now + 6 * HOUR, "Review");
        calendar.add(2, "Work", false, now + 2 * HOUR, now + 3 * HOUR, "Stand-up");
        // In a calendar that is not chosen, so it is left out although it is the soonest.
        calendar.add(3, "Personal", false, now + HOUR, now + 2 * HOUR, "Dentist");
        // All-day, so it is left out although it is in Work and covers now.
        calendar.add(4, "Work", true, now, now + 24 * HOUR, "Offsite");
        // Starts 13 hours from now, past the 12-hour window, so it is left out.
        calendar.add(5, "Work", false, now + 13 * HOUR, now + 14 * HOUR, "Tomorrow");
        CalendarSettings settings = new CalendarSettings();
        // The chosen calendars are matched by display name, the value Events returns for
        // CALENDAR_DISPLAY_NAME.
        settings.getCalendarIdentifiers().add("Work");
        settings.save(resolver);
        startService();

        // The first complication sent is the one checked.
        waitFor(() -> !watch.received(CalendarComplicationData.class).isEmpty());
        List<String> titles = new ArrayList<>();
        for (CalendarEvent event : watch.received(CalendarComplicationData.class).get(0).getCalendarEvents()) {
            titles.add(event.title);
        }
        assertEquals(Arrays.asList("Stand-up", "Review"), titles);
    }

    /** The app's services include the meeting detector; a meeting now hides social notifications. */
    @Test
    public void aMeetingNowSilencesSocialNotificationsUntilItEnds() throws Exception {
        startService();
        // Starts the app's services on a separate path from the linked service, only to check the
        // calendar detector's place among them.
        Utils.startServices(app, false);
        assertTrue(startedServices().contains(CalendarDetector.class.getName()));
        // Robolectric does not create a service from a start intent, so the detector is built and
        // created here.
        ServiceController<CalendarDetector> detector = Robolectric.buildService(CalendarDetector.class).create();
        long now = System.currentTimeMillis();
        // The meeting began an hour ago and ends in an hour, so now falls inside it.
        calendar.add(1, "Work", false, now - HOUR, now + HOUR, "Planning");
        // The detector watches this URI, so the change makes it query the calendar again.
        resolver.notifyChange(CalendarContract.Events.CONTENT_URI, null);

        // Both the filter and the notice are waited for, because they may arrive in either order.
        waitFor(() -> !watch.received(Filter.class).isEmpty() && !watch.received(StreamItem.class).isEmpty());
        Filter filter = watch.received(Filter.class).get(0);
        assertEquals(CalendarDetector.CALENDAR_FILTER_ID, filter.getIdentifier());
        // The filter selects social notifications and sets them to none, which is how they are
        // silenced.
        assertEquals("SOCIAL", filter.getSelectClauses().get(0).getValue());
        assertEquals("NONE", filter.getUpdateClauses().get(0).getValue());
        assertEquals("Silencing Notifications", watch.received(StreamItem.class).get(0).getOverviewTopText());

        // With no rows the meeting is gone at the next query.
        calendar.rows.clear();
        resolver.notifyChange(CalendarContract.Events.CONTENT_URI, null);
        // The second filter message counts the removal as well.
        waitFor(() -> watch.received(Filter.class).size() == 2);
        assertEquals(Message.Action.DELETE, messages(Filter.class).get(1).getAction());
        // Destroyed here because the detector was created outside the linked service.
        detector.destroy();
    }

    @Test
    public void wifiOnAndOffPromptGettingHomeAndLeaving() throws Exception {
        startService();
        // Wi-Fi turning on prompts "Getting Home?" and turning off prompts "Leaving Home?", in the
        // order of the broadcasts.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));

        waitFor(() -> watch.received(StreamItem.class).size() == 2);
        assertEquals("Getting Home?", watch.received(StreamItem.class).get(0).getOverviewTopText());
        assertEquals("Leaving Home?", watch.received(StreamItem.class).get(1).getOverviewTopText());
    }

    /** The server offers 1.0.92 to a watch on 1.0.79; on Wi-Fi it is downloaded, checked and offered. */
    @Test
    public void newerFirmwareIsDownloadedCheckedAndOfferedToTheWatch() throws Exception {
        // The token is kept to read the unit's firmware record from the server.
        String token = signUp();
        // The download waits for Wi-Fi, which is reported here through ConnectivityManager.
        wifiConnected();
        // The server's firmware record gives the expected hash and, in the chunk test, the file's
        // URL.
        JsonNode firmware = serverFirmware(token);
        startService();

        waitFor(() -> !watch.received(FirmwareProfile.class).isEmpty());
        FirmwareProfile profile = watch.received(FirmwareProfile.class).get(0);
        assertEquals("1.0.92", profile.getVersion());
        // The offer carries the server's firmware_hash, and the cached file hashes to the same
        // value.
        assertEquals(firmware.get("firmware_hash").asText(), profile.getFileMetadata().getMd5Hash());
        assertEquals(firmware.get("firmware_hash").asText(), FileHash.md5(new File(app.getCacheDir(), "firmware_updates/olio-firmware.zip")));
        // registerReceiver with a null receiver returns the sticky intent last sent for this
        // action, which carries the offered version.
        assertEquals("1.0.92", app.registerReceiver(null, new IntentFilter(FirmwareUpdateHelper.ACTION_FIRMWARE_UPDATE_AVAILABLE))
                .getStringExtra(FirmwareUpdateHelper.EXTRA_AVAILABLE_FIRMWARE_VERSION));
    }

    /** A download whose MD5 is not the server's firmware_hash is never offered to the watch. */
    @Test
    public void aDownloadWithTheWrongMd5IsNotOffered() throws Exception {
        signUp();
        wifiConnected();
        // The next download's bytes are changed, so their MD5 differs from firmware_hash.
        WebApiServer.damageNextFirmwareDownload(true);
        startService();

        // The sticky availability intent shows the update check has run before the test looks for
        // an offer.
        waitFor(() -> app.registerReceiver(null, new IntentFilter(FirmwareUpdateHelper.ACTION_FIRMWARE_UPDATE_AVAILABLE)) != null);
        // A device-status request sent down the same link and waited for at the watch serves as a
        // marker behind any earlier message, such as a firmware offer.
        new BroadcastDelegate(app).sendMessage(new MessageBuilder().setPayload(new DeviceStatusRequest()).build());
        waitFor(() -> !watch.received(DeviceStatusRequest.class).isEmpty());
        assertTrue(watch.received(FirmwareProfile.class).isEmpty());
        // No transfer record is stored for the damaged file.
        assertNull(FileTransfer.transferForFileIdentifier("olio-firmware.zip", resolver));
    }

    /**
     * A firmware file already downloaded (no Wi-Fi needed) goes to the watch in chunks of at most
     * 8 KiB, each asked for by the watch; the transfer's progress is stored per chunk, the watch's
     * last request completes it and its DOWNLOADED report ends it.
     */
    @Test
    public void firmwareIsPulledChunkByChunkToCompletion() throws Exception {
        String token = signUp();
        JsonNode firmware = serverFirmware(token);
        // The file comes from the server's own firmware_url, so its bytes and hash match the
        // record.
        byte[] file = fetch(firmware.get("firmware_url").asText());
        // Written straight into the cache path the firmware helper uses, so no download and no
        // Wi-Fi are needed.
        File cached = new File(app.getCacheDir(), "firmware_updates/olio-firmware.zip");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(file);
        }
        // Synchronized because a ContentObserver made with a null handler is called on the thread
        // that reports the change.
        List<String> progress = Collections.synchronizedList(new ArrayList<String>());
        resolver.registerContentObserver(new FileTransfer().tableUri(), true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                FileTransfer transfer = FileTransfer.transferForFileIdentifier("olio-firmware.zip", resolver);
                // Each change to the transfer table is logged as status:bytes, or as "gone" once
                // the record is removed.
                progress.add(transfer == null ? "gone" : transfer.getStatus() + ":" + transfer.getBytesTransferred());
            }
        });
        startService();

        // The watch tracker logs DOWNLOADED - 100 under the firmware version once the watch has
        // the whole file.
        waitFor(() -> watchEvents("1.0.92").contains("DOWNLOADED - 100"));
        List<Integer> offsets = new ArrayList<>();
        ByteArrayOutputStream pulled = new ByteArrayOutputStream();
        for (FileChunk chunk : watch.received(FileChunk.class)) {
            offsets.add(chunk.getStartingByte());
            pulled.write(chunk.getData());
        }
        // Offsets advance by 8192: seven chunks start at 0 through 6 × 8192 = 49152.
        assertEquals(Arrays.asList(0, 8192, 16384, 24576, 32768, 40960, 49152), offsets);
        // The file is 53248 bytes, 6.5 × 8192, so the last chunk holds only 53248 − 49152 = 4096
        // bytes.
        assertEquals(53248 - 49152, watch.received(FileChunk.class).get(6).getData().length);
        // The chunks put together in order hash to the server's firmware_hash, so none is missing,
        // doubled or out of order.
        assertEquals(firmware.get("firmware_hash").asText(), md5(pulled.toByteArray()));
        // the watch's last request (complete) and its DOWNLOADED report (complete, then removed) may cross
        assertEquals(Arrays.asList("0:0", "1:0", "1:8192", "1:16384", "1:24576", "1:32768", "1:40960", "1:49152",
                "4:53248"), progress.subList(progress.indexOf("0:0"), progress.indexOf("4:53248") + 1));
        // The last change recorded is the removal of the transfer record.
        assertEquals("gone", progress.get(progress.size() - 1));
        // The tracker logs the start at 0 percent and the end at 100 percent, under the firmware
        // version.
        assertEquals(Arrays.asList("DOWNLOADING - 0", "DOWNLOADED - 100"), watchEvents("1.0.92"));
    }

    @Test
    public void settingsFilePushedAsAJsonFileUpdate() throws Exception {
        String name = "android-notification-to-stream-item-mapper-settings.json";
        byte[] json = "{\"ignore\":[]}".getBytes("UTF-8");
        // The settings folder path is read from FileSystemAPIMocker's static field, so the file
        // lands where the service looks.
        write(ReflectionHelpers.getStaticField(FileSystemAPIMocker.class, "settingsUpdatePath"), name, json);
        startService();

        waitFor(() -> jsonFileUpdate(name) != null);
        // The update's metadata carries the MD5 of the JSON bytes.
        assertEquals(md5(json), jsonFileUpdate(name).getMetadata().getMd5Hash());
        // The service copies the file into the app's files directory under the same name.
        assertTrue(Arrays.equals(json, read(app.getFileStreamPath(name))));
    }

    /** Every stored context goes to the watch when the link opens. */
    @Test
    public void assistantContextsArePushedOnConnect() throws Exception {
        new PersonalAssistantContext("calendar", "busy").save(resolver);
        new PersonalAssistantContext("weather", "wet").save(resolver);
        startService();

        // Both stored contexts are pushed once the link opens, with nothing else changing them.
        waitFor(() -> watchContexts().containsAll(Arrays.asList("calendar=busy", "weather=wet")));
    }

    /** A software package in place goes to the watch on connect; the unit's current look every 5 minutes. */
    @Test
    public void softwareAndTheCurrentLookReachTheWatch() throws Exception {
        // Sign-up gives the web API a user, and that user's token is used when the unit's look is
        // fetched.
        signUp();
        byte[] apk = "apk".getBytes("UTF-8");
        // A software package placed in the software folder is pushed to the watch when the link
        // opens.
        write(ReflectionHelpers.getStaticField(FileSystemAPIMocker.class, "softwareUpdatePath"), "BluetoothClient-debug.apk", apk);
        startService();
        waitFor(() -> jsonFileUpdate("BluetoothClient-debug.apk") != null);

        // A one-element array through which the download thread hands back the bytes it fetched.
        byte[][] look = new byte[1][];
        Thread downloads = downloadManager(look);
        // Five minutes of looper time triggers the periodic look check, which asks the download
        // manager for the look.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        waitFor(() -> !watch.received(UiUpdate.class).isEmpty());
        // Stops the download thread if it is still waiting for a request.
        downloads.interrupt();
        // The look is stored in the app's files directory under the update's file identifier.
        String id = watch.received(UiUpdate.class).get(0).getFileMetadata().getFileIdentifier();
        assertTrue(Arrays.equals(look[0], read(app.getFileStreamPath(id))));
        // The look fetched from the server is 12000 bytes long.
        assertEquals(12000, look[0].length);
    }

    private void startService() {
        // link returns once the watch is linked and the Bluetooth status reads 3, so the detectors
        // have a link to send over.
        service = AppDriver.link(watch);
    }

    private String signUp() throws Exception {
        WebApiSession.signUp("password1");
        return UserManager.getInstance().getAccessToken();
    }

    private static JsonNode serverFirmware(String token) throws Exception {
        String answer = WebApiSession.get("/api/v1/units/" + Watch.ADDRESS, token);
        // get returns the status code, a space and the body; everything after the first space is
        // parsed as JSON.
        return new ObjectMapper().readTree(answer.substring(answer.indexOf(' ') + 1)).get("firmware");
    }

    private String context(String name) {
        PersonalAssistantContext context = PersonalAssistantContext.personalAssistantContext(resolver, name);
        // Null when no context with this name has been stored yet.
        return context == null ? null : context.getContextValue();
    }

    private List<String> watchContexts() {
        // Each context the watch received, as name=value, so one list shows both the name and its
        // value.
        List<String> contexts = new ArrayList<>();
        for (PersonalAssistantContext context : watch.received(PersonalAssistantContext.class)) {
            contexts.add(context.getContextName() + "=" + context.getContextValue());
        }
        return contexts;
    }

    private WeatherComplicationData weather(String city) {
        // Returns the first complication for the city, or null if none has arrived yet.
        for (WeatherComplicationData data : watch.received(WeatherComplicationData.class)) {
            if (city.equals(data.getCityName())) {
                return data;
            }
        }
        return null;
    }

    /**
     * Matched by identifier, which is the file name; null until the update has arrived.
     */
    private JsonFileUpdate jsonFileUpdate(String name) {
        for (JsonFileUpdate update : watch.received(JsonFileUpdate.class)) {
            if (name.equals(update.getIdentifier())) {
                return update;
            }
        }
        return null;
    }

    /**
     * Returns whole messages rather than payloads, so the action (such as DELETE) can be checked.
     */
    private List<Message> messages(Class<?> payload) {
        List<Message> messages = new ArrayList<>();
        for (Message message : watch.received()) {
            if (payload.isInstance(message.getPayload())) {
                messages.add(message);
            }
        }
        return messages;
    }

    /** Play services reporting a geofence transition through the detector's PendingIntent. */
    private void fence(int transition, String id) throws Exception {
        // The intent carries the transition and the triggering fence id, as a geofencing event
        // does.
        Intent event = new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_TRIGGERING_IDS, new ArrayList<>(Collections.singletonList(id)));
        // Sent through the PendingIntent the detector registered for this fence id.
        LocationServices.GeofencingApi.getPendingIntent(id).send(app, 0, event);
        ShadowLooper.idleMainLooper();
    }

    /** Play services reporting a detected activity as the detector asked (a broadcast to its filter). */
    private void activity(int type, int confidence) {
        // The detector receives recognition results as broadcasts on its own filter; idling the
        // looper runs its receiver before the next check.
        app.sendBroadcast(new Intent(PhysicalActivityDetector.BROADCAST_FILTER).putExtra(ActivityRecognitionResult.EXTRA_RESULT,
                new ActivityRecognitionResult(new DetectedActivity(type, confidence), System.currentTimeMillis(), 0)));
        ShadowLooper.idleMainLooper();
    }

    private void saveAllDayActivityTime(String name) {
        // Minutes 0 to 24 × 60 = 1440 span the whole day.
        ActivityTime time = ActivityTimeBuilder.anActivityTime().setName(name).setStart(0).setEnd(24 * 60).build();
        // Sunday to Saturday takes in every day of the week, so the time applies whenever the test
        // runs.
        time.addDayOfWeekRange(Calendar.SUNDAY, Calendar.SATURDAY);
        ActivityTimes times = new ActivityTimes();
        times.addActivityTime(time);
        times.save(resolver);
    }

    /**
     * Android's download manager on a thread of its own: marks the first request running at once
     * (the app polls it every 200 ms), fetches its URL into a file and marks it done.
     */
    private Thread downloadManager(byte[][] fetched) {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        Thread thread = new Thread(() -> {
            try {
                DownloadManager.Request request;
                // Polls every 2 ms until the app enqueues its first request.
                while ((request = downloads.getRequest(0)) == null) {
                    Thread.sleep(2);
                }
                ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
                // Marked running at once, because the app polls the status every 200 ms.
                shadow.setStatus(DownloadManager.STATUS_RUNNING);
                // The fetched bytes are written to a file in the cache, and the request's
                // destination points at it.
                File file = new File(app.getCacheDir(), "download-0");
                fetched[0] = fetch(shadow.getUri().toString());
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(fetched[0]);
                }
                request.setDestinationUri(Uri.fromFile(file));
                // Marked successful only after the file is in place, so the app finds it when it
                // sees the status.
                shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (InterruptedException | IOException e) {
                // the test has ended
            }
        }, "download manager");
        // A daemon thread does not keep the JVM alive once the tests end.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void write(String directory, String name, byte[] bytes) throws IOException {
        new File(directory).mkdirs();
        File file = new File(directory, name);
        // The file is listed for deletion before it is written, so tearDown removes it even if the
        // write fails.
        written.add(file);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static byte[] read(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // b & 0xff turns the signed byte into 0–255 and %02x pads it to two digits: byte -1
        // becomes "ff", byte 10 becomes "0a".
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** Android's calendar provider: event instances by time and events by id. */
    static class Events extends ContentProvider {
        /**
         * Each row is {id, calendar name, all-day as 1 or 0, begin, end, title}; the list is
         * synchronized because detector threads query it while tests add or clear rows.
         */
        final List<Object[]> rows = Collections.synchronizedList(new ArrayList<Object[]>());
        /**
         * Every cursor handed out is kept, so a test can check that the detector closed each one.
         */
        final List<Cursor> cursors = Collections.synchronizedList(new ArrayList<Cursor>());

        void add(long id, String calendar, boolean allDay, long begin, long end, String title) {
            rows.add(new Object[]{id, calendar, allDay ? 1 : 0, begin, end, title});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Instance URIs have the path instances/when/begin/end, so segments 2 and 3 hold the
            // window; event URIs have events/id.
            List<String> path = uri.getPathSegments();
            MatrixCursor cursor = new MatrixCursor(projection);
            synchronized (rows) {
                for (Object[] row : rows) {
                    // A row is an instance when it overlaps the window, ends included: it starts
                    // no later than the window's end and ends no earlier than its start. With a
                    // 12-hour window from now, an event starting at now + 13 h fails the first
                    // test.
                    boolean instance = path.get(0).equals("instances") && (long) row[3] <= Long.parseLong(path.get(3))
                            && (long) row[4] >= Long.parseLong(path.get(2));
                    // An event query matches on id: row[0] is a boxed Long, so equals compares it
                    // with the parsed id by value.
                    if (instance || path.get(0).equals("events") && row[0].equals(Long.parseLong(path.get(1)))) {
                        Object[] values = new Object[projection.length];
                        for (int i = 0; i < projection.length; i++) {
                            // Columns are filled in the order the projection asks for them; a
                            // column the provider does not know is left null.
                            values[i] = column(row, projection[i]);
                        }
                        cursor.addRow(values);
                    }
                }
            }
            // Kept before it is returned, so the closing check covers every query made.
            cursors.add(cursor);
            return cursor;
        }

        private static Object column(Object[] row, String name) {
            // Maps a projection column to its place in a row.
            switch (name) {
                case CalendarContract.Instances.EVENT_ID: return row[0];
                case CalendarContract.Calendars.CALENDAR_DISPLAY_NAME: return row[1];
                case CalendarContract.Events.ALL_DAY: return row[2];
                case CalendarContract.Instances.BEGIN: return row[3];
                case CalendarContract.Instances.END: return row[4];
                case CalendarContract.Events.TITLE: return row[5];
                default: return null;
            }
        }

        /**
         * The provider only answers queries; the other operations change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** With no location on the phone the stored one answers, until the first real location comes. */
    @Test
    public void theFirstRealLocationSetsTheLocationContextAgain() throws Exception {
        Locations locations = new Locations();
        locations.addLocation(LocationBuilder.aLocation().setDisplayName("Home").setLatitude(40.7128).setLongitude(-74.0060).build());
        locations.save(resolver);
        // A stored position far from Home answers while the phone has no location of its own, so
        // the context starts as unknown.
        new OlioLocation("37.774900", "-122.419400").save(resolver);
        startService();
        waitFor(() -> "unknown".equals(context("location")));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7130);
        here.setLongitude(-74.0061);
        here.setTime(System.currentTimeMillis());
        // Only now does the phone have a location, and it lies inside Home's fence.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // This command makes the detector read the location again, which finds the new last known
        // location.
        app.sendBroadcast(new Intent(LocationDetector.BROADCAST_FILTER).putExtra(LocationDetector.EXTRA_OLIO_COMMAND, LocationDetector.COMMAND_UPDATE_LOCATION));
        waitFor(() -> "Home".equals(context("location")));
    }

    /** Rain in a time zone's city is not the phone's weather; the context follows the home forecast. */
    @Test
    public void rainInATimeZonesCityLeavesTheWeatherContextDry() throws Exception {
        // Returns the forecast server's base URL, which the proxy below forwards to.
        String forecasts = ForecastServer.start();
        // A proxy on a free local port, placed between the app and the forecast server.
        HttpServer rainInTokyo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rainInTokyo.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(fetch(forecasts + path), "UTF-8");
            // Only paths containing "/35.", Tokyo's latitude, have their precipitation changed
            // from 0 to 2; the phone's forecast at 37.77 passes through unchanged.
            byte[] out = (path.contains("/35.") ? body.replace("\"precipIntensity\":0", "\"precipIntensity\":2") : body).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        rainInTokyo.start();
        // Set before the service starts, so the weather client, cleared in setUp, is built with
        // the proxy's URL.
        System.setProperty(ForecastServer.URL_PROPERTY, "http://127.0.0.1:" + rainInTokyo.getAddress().getPort());
        List<String> saved = Collections.synchronizedList(new ArrayList<String>());
        // Records the weather context at every change of the context table, so a brief "wet" would
        // be caught too.
        resolver.registerContentObserver(new PersonalAssistantContext().tableUri(), true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                saved.add(context("weather"));
            }
        });
        new OlioLocation("37.774900", "-122.419400").save(resolver);
        storeTokyoTimeZone();
        startService();

        waitFor(() -> weather("") != null && weather("Tokyo") != null);
        // Stopped at once, with no delay, once both forecasts have reached the watch.
        rainInTokyo.stop(0);
        assertEquals("dry", context("weather"));
        // Checks that "wet" was never stored, not only that the final value is dry.
        assertFalse(saved.contains("wet"));
    }

    private void storeTokyoTimeZone() {
        TimeZone tokyo = new TimeZone();
        tokyo.setDisplayName("Tokyo");
        tokyo.setTimeZoneId("Asia/Tokyo");
        // The location gives the forecast request Tokyo's coordinates, which the rain test's proxy
        // matches by latitude.
        tokyo.setLocation(LocationBuilder.aLocation().setDisplayName("Tokyo").setLatitude(35.6762).setLongitude(139.6503).build());
        TimeZones zones = new TimeZones();
        zones.getTimeZones().add(tokyo);
        zones.save(resolver);
    }

    /** The meeting's end takes its notice off the watch too; each look at the calendar closes its cursor. */
    @Test
    public void aMeetingsEndTakesItsNoticeOffTheWatch() throws Exception {
        startService();
        // Created by hand, as in the meeting test, because Robolectric does not start services
        // from their intents.
        ServiceController<CalendarDetector> detector = Robolectric.buildService(CalendarDetector.class).create();
        long now = System.currentTimeMillis();
        calendar.add(1, "Work", false, now - HOUR, now + HOUR, "Planning");
        resolver.notifyChange(CalendarContract.Events.CONTENT_URI, null);
        waitFor(() -> !watch.received(StreamItem.class).isEmpty());

        calendar.rows.clear();
        resolver.notifyChange(CalendarContract.Events.CONTENT_URI, null);
        // Two messages for the notice: the one sent when the meeting started and its deletion.
        waitFor(() -> messages(StreamItem.class).size() == 2);
        assertEquals(Message.Action.DELETE, messages(StreamItem.class).get(1).getAction());
        // The deletion names the notice that was shown while notifications were held.
        assertEquals(CalendarDetector.CALENDAR_HOLDING_NOTIFICATIONS_ID,
                ((StreamItem) messages(StreamItem.class).get(1).getPayload()).getNotificationId());
        // Copied first, because the detector may add cursors while the check runs; every cursor
        // from every query must be closed.
        waitFor(() -> new ArrayList<>(calendar.cursors).stream().allMatch(Cursor::isClosed));
        detector.destroy();
    }
}
