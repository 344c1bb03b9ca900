/*
 * Calls Google's time zone and place autocomplete web services through a Retrofit TimeZoneService
 * built on demand. getTimeZoneService keeps the proxy in a SoftReference and rebuilds it when the
 * GC has dropped it or when more than an hour has passed since sLastCheck. On a rebuild,
 * getServiceEndpoint probes maps.googleapis.com on port 443 and falls back to the China host if
 * that fails, caching the choice in sEndpoint and sLastCheck. That probe is blocking socket I/O on
 * the calling thread. API keys come from the application's manifest meta-data.
 */
package com.welderix.assist.app.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galteria.util.ALog;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class TimeZoneApi {

    /**
     * Base URL picked by the last probe; null until getServiceEndpoint first runs.
     */
    private static String sEndpoint;
    /**
     * Written only by getServiceEndpoint, but read by getTimeZoneService too, so both caches
     * expire together.
     */
    private static long sLastCheck;

    /**
     * Soft reference, so under memory pressure the GC may drop the proxy and the next call builds
     * a new one.
     */
    private static SoftReference<TimeZoneService> sTimeZoneRef;
    private static final int HTTPS_PREFIX_LENGTH = "https://".length();

    /**
     * Locale.US keeps a dot as the decimal separator, so 52.5 and 13.4 become
     * "52.500000,13.400000". The timestamp in milliseconds is divided down to whole seconds, e.g.
     * 1500000000123 becomes "1500000000".
     */
    public static void resolve(Context context, double latitude, double longitude, long timestamp, Callback<TimeZoneService.TimeZoneResponse> callback) {
        getTimeZoneService().resolve(String.format(Locale.US, "%f,%f", latitude, longitude),
                String.valueOf(timestamp / 1000),
                getAndroidServicesApiKey(context),
                callback);
    }

    /**
     * Unlike resolve, this call is synchronous and blocks until the response is parsed. It passes
     * the input's length as the offset, uses the web places key instead of the Android key, and a
     * null input throws here.
     */
    public static TimeZoneService.CityResponse autocomplete(Context context, String input) {
        return getTimeZoneService().autocomplete(input,
                TimeZoneService.TYPES_CITIES_ONLY,
                input.length(),
                TimeZoneService.WHOLE_WORLD_RADIUS,
                getWebServiceApiKey(context));
    }

    @NonNull
    private static TimeZoneService getTimeZoneService() {
        TimeZoneService timeZoneService;
        // Kept only while its endpoint is fresh, so that getServiceEndpoint checks it again after TTL.
        if (sTimeZoneRef != null && System.currentTimeMillis() - sLastCheck <= TTL
                && (timeZoneService = sTimeZoneRef.get()) != null) {
            return timeZoneService;
        }

        // IDENTITY naming maps JSON keys to field names unchanged, so fields such as timeZoneId
        // and place_id must match the JSON exactly.
        Gson gson = new GsonBuilder()
                .setFieldNamingStrategy(FieldNamingPolicy.IDENTITY)
                .create();

        OkHttpClient okHttpClient = new OkHttpClient();
        // The endpoint is fixed when the adapter is built, so a later change of sEndpoint reaches
        // callers only after a rebuild.
        RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder()
                .setEndpoint(getServiceEndpoint())
                .setClient(new OkClient(okHttpClient))
                .setConverter(new GsonConverter(gson));
        RestAdapter restAdapter = restAdapterBuilder.build();
        timeZoneService = restAdapter.create(TimeZoneService.class);
        sTimeZoneRef = new SoftReference<>(timeZoneService);
        return timeZoneService;
    }

    /**
     * Returns "" if the package lookup fails or metaData is null (that NullPointerException is
     * caught), and null if the key is absent, because Bundle.getString returns null for a missing
     * key.
     */
    private static String getAndroidServicesApiKey(Context context) {
        String apiKey = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            apiKey = ai.metaData.getString(TimeZoneService.GOOGLE_TIMEZONE_API_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            ALog.e("Failed to load meta-data, NameNotFound", e, 0);
        } catch (NullPointerException e) {
            ALog.e("Failed to load meta-data, NullPointer", e, 0);
        }
        return apiKey;
    }

    /**
     * Same lookup as getAndroidServicesApiKey, but for the places web-service key.
     */
    private static String getWebServiceApiKey(Context context) {
        String apiKey = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            apiKey = ai.metaData.getString(TimeZoneService.GOOGLE_WEB_PLACES_API_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            ALog.e("Failed to load meta-data, NameNotFound", e, 0);
        } catch (NullPointerException e) {
            ALog.e("Failed to load meta-data, NullPointer", e, 0);
        }
        return apiKey;
    }

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour.
     */
    private static final int TTL = 60 * 60 * 1000;                                              // milliseconds
    private static final int TIMEOUT = 500;                                                     // milliseconds
    private static final int HTTPS_PORT = 443;

    /**
     * When the system property is set, its value is returned without probing and without touching
     * sEndpoint or sLastCheck.
     */
    private static String getServiceEndpoint() {
        if (System.getProperty("assist.maps.url") != null) return System.getProperty("assist.maps.url");
        if (sEndpoint == null || System.currentTimeMillis() - sLastCheck > TTL) {
            Socket socket = new Socket();
            try {
                String urlWithoutProtocol = TimeZoneService.GOOGLE_TIMEZONE_ENDPOINT_URL
                        .substring(HTTPS_PREFIX_LENGTH, TimeZoneService.GOOGLE_TIMEZONE_ENDPOINT_URL.length() - 1);        // remove protocol and trailing slash
                // A failed DNS lookup throws UnknownHostException, an IOException, so it also
                // leads to the fallback below.
                InetAddress hostAddress = InetAddress.getByName(urlWithoutProtocol);
                // Success means only that a TCP connection opened within TIMEOUT; no request is
                // sent over this socket.
                socket.connect(new InetSocketAddress(hostAddress.getHostAddress(), HTTPS_PORT), TIMEOUT);
                sEndpoint = TimeZoneService.GOOGLE_TIMEZONE_ENDPOINT_URL;
            } catch (IOException | IllegalArgumentException e) {
                ALog.d("Maps API unreachable, trying china address", e);
                // Any failure picks the China endpoint, which uses plain http.
                sEndpoint = TimeZoneService.GOOGLE_TIMEZONE_CHINA_ENDPOINT_URL;
            } finally {
                try {
                    socket.close();
                } catch (IOException ignore) {
                }
            }
            // Set after either outcome, so the fallback choice is also kept for a full TTL before
            // the next probe.
            sLastCheck = System.currentTimeMillis();
        }
        return sEndpoint;
    }

}
