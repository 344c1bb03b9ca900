/*
 * Fetches hourly forecasts for the stored home location and, when the watch firmware is new
 * enough, for each saved time zone, then sends each one as a weather complication message and
 * keeps a wet/dry "weather" context for home. Fetches start from update(), from a content observer
 * on the location table, and from each completed time-zones load. register() sets up the observer
 * and the loader, and unregister() tears them down along with any waiting watch-version receiver.
 * The home forecast is requested at once, while zone forecasts depend on a watch-version broadcast
 * that carries the firmware version. Each forecast call is asynchronous, and its callback both
 * sends messages and may save the context.
 */
package com.welderix.assist.app.detectors;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.messages.MessagePayload;
import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.data.object.context.PersonalAssistantContext;
import com.galteria.data.object.location.OlioLocation;
import com.galteria.data.object.unit.ui.TimeZone;
import com.galteria.data.object.unit.ui.TimeZones;
import com.galteria.data.object.unit.ui.TimeZonesLoader;
import com.galteria.olios.detector.ManagedDetector;
import com.galteria.phone_state.Weather;
import com.galteria.phone_state.WeatherComplicationData;
import com.galteria.util.ALog;
import com.galteria.util.SharedUtils;
import com.welderix.assist.app.api.WeatherApi;
import com.welderix.assist.app.api.WeatherService;
import com.welderix.assist.app.core.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WeatherDetector implements ManagedDetector {

    public static final String CONTEXT_WEATHER = "weather";

    Context     mContext;

    /**
     * Last wet/dry value saved for home; it stays null until the first home forecast succeeds.
     */
    private String      mWeatherContext;

    /**
     * Home location read on the last fetch; the location observer compares fresh table contents
     * against it to skip needless fetches.
     */
    OlioLocation mOlioLocation;

    /**
     * 1 * 60 * 60 * 1000 * 2 = 7,200,000 ms, which is two hours.
     */
    private static final long UPDATE_FREQUENCY_MILLIS  = 1 * 60 * 60 * 1000L * 2;

    BroadcastDelegate mDelegate;

    private ContentObserver mLocationObserver;

    /**
     * Non-null only while waiting for the first watch-version broadcast, and it also serves as the
     * flag that stops a second receiver being registered.
     */
    private WatchProfileObserver mWatchProfileObserver;

    /**
     * Each completed time-zones load triggers a full refetch of home plus zones, so changes to the
     * saved zones reach the watch.
     */
    Loader.OnLoadCompleteListener timeZonesListener = new Loader.OnLoadCompleteListener<TimeZones>() {
        @Override
        public void onLoadComplete(Loader<TimeZones> loader, TimeZones data) {
            fetchAndPushWeatherData();
        }
    };
    private TimeZonesLoader timeZoneLoader;

    public WeatherDetector(Context aContext, BroadcastDelegate aDelegate) {
        mDelegate = aDelegate;
        mContext = aContext;
        timeZoneLoader = new TimeZonesLoader(aContext);
    }

    public void fetchAndPushWeatherData() {
        // Get the home location
        ContentResolver resolver = mContext.getContentResolver();
        mOlioLocation = OlioLocation.olioLocation(resolver);
        // The home forecast is skipped when either coordinate is missing; the empty city name is
        // what marks it as home in the callback.
        if (mOlioLocation.getLatitude() != null && mOlioLocation.getLongitude() != null) {
            fetchForecast(mOlioLocation.getLatitude(), mOlioLocation.getLongitude(), "");
        }

        IntentFilter watchVersionFilter = new IntentFilter("com.welderix.assist.intent.action.WATCH_VERSION");
        // Registering a null receiver does not listen for anything; it returns the last sticky
        // broadcast matching the filter, or null when none has been sent.
        Intent intent = mContext.registerReceiver(null, watchVersionFilter);
        if (intent != null) {
           fetchAndPushWeatherForTimezones(intent);
        } else {
            IntentFilter intentFilter = new IntentFilter("com.welderix.assist.intent.action.WATCH_VERSION");
            // Only one waiting receiver is kept, so repeated fetches before the broadcast arrives
            // don't stack registrations.
            if (mWatchProfileObserver == null) {
                mWatchProfileObserver = new WatchProfileObserver();
                mContext.registerReceiver(mWatchProfileObserver, intentFilter);
            }
        }
    }

    private void fetchAndPushWeatherForTimezones(Intent intent) {
        if (intent == null || mContext == null) {
            return;
        }
        String action = intent.getAction();

        if ("com.welderix.assist.intent.action.WATCH_VERSION".equals(action)) {
            final String watchProfileFwVersion = intent.getStringExtra("watch_fw_version");
            ALog.v("Watch version: %s", watchProfileFwVersion);
            if (watchProfileFwVersion != null && !watchProfileFwVersion.isEmpty()) {
                // Zone forecasts need the build number parsed from the firmware version to reach
                // Constants.MIN_FIRMWARE_FOR_TIME_ZONES, and a null or empty version skips them
                // entirely.
                if (SharedUtils.getBuildNumberFromVersionString(watchProfileFwVersion) >= Constants.MIN_FIRMWARE_FOR_TIME_ZONES) {
                    final TimeZones timeZones = TimeZones.get(mContext.getContentResolver());
                    ALog.v("Found %d time zones", timeZones.getTimeZones().size());
                    for (TimeZone tz : timeZones.getTimeZones()) {
                        String displayName = tz.getDisplayName();
                        ALog.v("%s", displayName);
                        if (tz.getLocation() != null) {
                            Double latitude = tz.getLocation().getLatitude();
                            Double longitude = tz.getLocation().getLongitude();
                            // Locale.US keeps a dot as the decimal separator whatever the device
                            // locale, so 37.7749 becomes "37.774900"; each zone's display name
                            // becomes its forecast's city name, and zones without a location are
                            // skipped.
                            fetchForecast(String.format(Locale.US, "%.6f", latitude), String.format(Locale.US, "%.6f", longitude), displayName);
                        }
                    }
                }
            }
        }
    }

    private class WatchProfileObserver extends BroadcastReceiver {
        public WatchProfileObserver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ALog.v("onReceive");
            // Handles only the first broadcast, then unregisters and clears the field so that a
            // later fetch can wait again.
            fetchAndPushWeatherForTimezones(intent);
            mContext.unregisterReceiver(mWatchProfileObserver);
            mWatchProfileObserver = null;
        }
    }

    private String getCurrentWeatherContext(double currentlyPrecipIntensity) {
        // Anything above zero counts as wet; zero, negative and NaN intensities all give dry.
        if (currentlyPrecipIntensity > 0) {
            return "wet";
        }
        return "dry";
    }

    private void sendMessages(List<MessagePayload> messagePayloadList) {
        // Each payload goes out as its own CREATE_OR_UPDATE message through the delegate.
        for (MessagePayload mp: messagePayloadList) {
            Message message = new MessageBuilder()
                    .setAction(Message.Action.CREATE_OR_UPDATE)
                    .setPayload(mp)
                    .build();
            mDelegate.sendMessage(message);
        }
    }

    @Override
    public void update() {
        fetchAndPushWeatherData();
    }

    @Override
    public void onDisconnect() {
        //do nothing
    }

    @Override
    public Long updateFrequency() {
        return UPDATE_FREQUENCY_MILLIS;
    }

    @Override
    public boolean updateOnReconnect() {
        return true;
    }

    @Override
    public boolean shouldUpdate() {
        ContentResolver resolver = mContext.getContentResolver();
        return BluetoothStatus.bluetoothStatus(resolver).getBluetooth3ConnectionStatus() == 3;
    }

    @Override
    public void register() {
        registerForLocationChanges();
        // Listener id 0; once startLoading delivers data, onLoadComplete starts a fetch.
        timeZoneLoader.registerListener(0, timeZonesListener);
        timeZoneLoader.startLoading();
    }

    @Override
    public void unregister() {
        unregisterForLocationChanges();
        // Loading stops before the listener is removed, and the watch-version receiver is dropped
        // as well so it cannot fire after unregister.
        timeZoneLoader.stopLoading();
        timeZoneLoader.unregisterListener(timeZonesListener);
        if (mWatchProfileObserver != null) {
            mContext.unregisterReceiver(mWatchProfileObserver);
            mWatchProfileObserver = null;
        }
    }

    private void registerForLocationChanges() {
        ContentResolver locationsResolver = mContext.getContentResolver();
        Uri tableUri = OlioLocation.olioLocation(locationsResolver).tableUri();
        if (tableUri != null) {
            // Captured so the anonymous observer can call the detector's shouldUpdate() and
            // update(); new Handler() binds the callbacks to the looper of the thread that calls
            // register().
            ManagedDetector detector = this;
            mLocationObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    // Only update when the stored location differs from the last fetched one.
                    OlioLocation location = OlioLocation.olioLocation(mContext.getContentResolver());
                    if (detector.shouldUpdate() && !Objects.equals(location, mOlioLocation)) {
                        detector.update();
                    }
                }
            };
            // The true flag also delivers changes made to URIs below the table URI.
            mContext.getContentResolver().registerContentObserver(tableUri, true, mLocationObserver);
        }
    }

    private void unregisterForLocationChanges() {
        ContentResolver locationsResolver = mContext.getContentResolver();
        Uri tableUri = OlioLocation.olioLocation(locationsResolver).tableUri();
        // Nothing is unregistered when no observer was registered or the table URI is missing.
        if (tableUri != null && mLocationObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mLocationObserver);
            mLocationObserver = null;
        }
    }

    private void fetchForecast(String latitude, String longitude, final String cityName) {
        ALog.v("fetchForecast: %s", cityName);
        WeatherApi.forecast(latitude, longitude, new Callback<WeatherService.Forecast>() {

            @Override
            public void success(WeatherService.Forecast forecast, Response response)

            {
                // Get hourly weather, 12 hours ahead.  Build the weather forecast in one complication data slot.
                final ArrayList<MessagePayload> messagePayloads = new ArrayList<>();
                HashMap<Long, Weather> weatherQueue = new HashMap<>();
                // Uses hourly entries 1 through 12 and skips entry 0, so the forecast must hold at
                // least 13 hourly entries; times arrive in seconds and are keyed in milliseconds,
                // so 3,600 s becomes 3,600,000 ms, and a repeated time overwrites the earlier
                // entry.
                for (int i = 1; i <= 12; i++) {
                    final WeatherService.WeatherData weatherData = forecast.hourly.data.get(i);
                    long time = TimeUnit.SECONDS.toMillis(weatherData.time);

                    final Weather weather = new Weather();
                    // The int cast drops any fraction toward zero, so 21.7 becomes 21 and -3.6
                    // becomes -3.
                    weather.setTemperature((int)weatherData.temperature);
                    weather.setWeatherState(weatherData.summary);
                    weather.setWeatherIcon(weatherData.icon);
                    weather.setCityName(cityName);
                    weatherQueue.put(time, weather);
                }
                // All 12 hours go into one payload tagged with the same city name, so each
                // location sends a single message.
                WeatherComplicationData weatherComplicationData = new WeatherComplicationData();
                weatherComplicationData.setWeatherStateForecast(weatherQueue);
                weatherComplicationData.setCityName(cityName);
                messagePayloads.add(weatherComplicationData);

                sendMessages(messagePayloads);

                // Send the weather context
                String currentWeatherContext = getCurrentWeatherContext(forecast.currently.precipIntensity);
                // The context is saved only when it differs from the last value held in memory.
                // The first success always writes it, since the field starts null. Only the home
                // forecast (the empty city name) updates it; zone forecasts leave it alone.
                if (cityName.isEmpty() && !currentWeatherContext.equals(mWeatherContext)) {
                    mWeatherContext = currentWeatherContext;
                    // Same create-or-update pattern as the time context, keyed by "weather"; both
                    // paths save.
                    PersonalAssistantContext context = PersonalAssistantContext.personalAssistantContext(mContext.getContentResolver(), CONTEXT_WEATHER);
                    if (context == null) {
                        context = new PersonalAssistantContext(CONTEXT_WEATHER, mWeatherContext);
                        context.save(mContext.getContentResolver());
                    } else {
                        context.setContextValue(mWeatherContext);
                        context.save(mContext.getContentResolver());
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError)

            {
                // Failures are only logged, and nothing is retried until the next trigger.
                ALog.e("Error retrieving weather forecast", retrofitError);
            }
        });
    }
}
