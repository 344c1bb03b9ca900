/*
 * Retrofit description of Google's Maps time zone and Place Autocomplete endpoints, with the base
 * URLs and meta-data key names that TimeZoneApi reads, plus plain Gson response classes. resolve
 * is asynchronous through a Callback, while autocomplete returns its parsed response directly and
 * blocks.
 */
package com.welderix.assist.app.api;

import java.util.List;

import retrofit.Callback;
import retrofit.http.POST;
import retrofit.http.Query;

public interface TimeZoneService {
    String GOOGLE_TIMEZONE_ENDPOINT_URL = "https://maps.googleapis.com/";
    String GOOGLE_TIMEZONE_CHINA_ENDPOINT_URL = "http://maps.google.cn/";
    /**
     * Name of the manifest meta-data entry that holds the key, not the key itself.
     */
    String GOOGLE_TIMEZONE_API_KEY = "com.google.android.geo.API_KEY";

    String GOOGLE_WEB_PLACES_API_KEY = "com.google.web.places.API_KEY";
    /**
     * Places radius is in meters, so 20,000,000 m (20,000 km) spans the whole globe.
     */
    long WHOLE_WORLD_RADIUS = 20000000;
    String TYPES_CITIES_ONLY = "(cities)";

    @POST("/maps/api/timezone/json")
    void resolve(@Query("location") String location, @Query("timestamp") String timestamp, @Query("key") String apiKey, Callback<TimeZoneResponse> callback);

    @POST("/maps/api/place/autocomplete/json")
    CityResponse autocomplete(@Query("input") String place, @Query("types") String types, @Query("offset") int offset, @Query("radius") long radius, @Query("key") String apiKey);

    // TimeZoneResponse

    class TimeZoneResponse {
        public String status;
        /**
         * Filled only when the JSON key matches this field name exactly.
         */
        public String timeZoneId;
    }

    // AutocompleteResponse

    class City {
        public String description;
        /**
         * Underscore name kept because Gson maps keys unchanged here.
         */
        public String place_id;
    }

    class CityResponse {
        public List<City> predictions;
    }
}
