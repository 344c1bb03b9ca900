/*
 * Retrofit description of a forecast call whose path carries the key and the coordinates, plus the
 * Gson classes for the current conditions and the hourly list. The caller's coordinate strings go
 * into the URL as given.
 */
package com.welderix.assist.app.api;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * WeatherService receives weather data from https://api.forecast.io/
 */
public interface WeatherService {
    String FORECAST_WEATHER_API = "https://api.forecast.io/";
    /**
     * Sent as a path segment, not as a query parameter or header.
     */
    String FORECAST_WEATHER_APP_ID = "YOUR_FORECAST_API_KEY";

    /**
     * With latitude "52.5" and longitude "13.4" the path ends in /52.5,13.4, so the strings must
     * not contain commas or slashes.
     */
    @GET("/forecast/{api_key}/{latitude},{longitude}")
    void forecast(@Path("api_key") String apiKey,
                  @Path("latitude") String latitude,
                  @Path("longitude") String longitude,
                  Callback<Forecast> callback);

    class Forecast {
        public WeatherData currently;
        public HourData hourly;
    }

    class HourData {
        /**
         * One WeatherData entry per hour, in the order the service sends them.
         */
        public List<WeatherData> data;
    }

    class WeatherData {
        public long time;
        public double precipIntensity;
        public double temperature;
        public String icon;
        public String summary;
    }
}
