/*
 * Fetches weather forecasts through a Retrofit WeatherService proxy kept in a SoftReference and
 * rebuilt only when the GC has dropped it. forecast sends the fixed app id with the caller's
 * coordinates and delivers the parsed result asynchronously to the callback. The base URL can be
 * overridden by the "assist.forecast.url" system property, but only when the proxy is built, so a
 * later change needs a rebuild.
 */
package com.welderix.assist.app.api;

import android.support.annotation.NonNull;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.lang.ref.SoftReference;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class WeatherApi {
    private static SoftReference<WeatherService> sWeatherServiceRef;

    public static void forecast(String latitude, String longitude, Callback<WeatherService.Forecast> callback) {
        getWeatherService().forecast(WeatherService.FORECAST_WEATHER_APP_ID,
                latitude,
                longitude,
                callback);
    }

    @NonNull
    private static WeatherService getWeatherService() {
        WeatherService weatherService;
        // Reuses the proxy while the soft reference still holds it; unlike TimeZoneApi, there is
        // no time-based expiry.
        if (sWeatherServiceRef != null && (weatherService = sWeatherServiceRef.get()) != null) {
            return weatherService;
        }

        // IDENTITY naming means Forecast fields must match the JSON keys exactly.
        Gson gson = new GsonBuilder()
                .setFieldNamingStrategy(FieldNamingPolicy.IDENTITY)
                .create();

        OkHttpClient okHttpClient = new OkHttpClient();
        RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("assist.forecast.url", WeatherService.FORECAST_WEATHER_API))
                .setClient(new OkClient(okHttpClient))
                .setConverter(new GsonConverter(gson));
        RestAdapter restAdapter = restAdapterBuilder.build();
        weatherService = restAdapter.create(WeatherService.class);
        sWeatherServiceRef = new SoftReference<>(weatherService);
        return weatherService;
    }

}
