// Stand-in for the Google web APIs that TimeZoneApi calls (TimeZoneService: place autocomplete and time zone), which can't be had here.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * A small working copy of the two endpoints on 127.0.0.1 (a free port), over the place data of
 * {@link PlaceData} (stubs/places.json), the same places that the Places stand-in serves.
 * <ul>
 * <li>/maps/api/place/autocomplete/json?input=&amp;types=&amp;offset=&amp;key=: the places whose name or
 * address the first {@code offset} characters of the input start (see {@link PlaceData#search}),
 * only cities when types is "(cities)"; each prediction is {description (the address), place_id}.</li>
 * <li>/maps/api/timezone/json?location=lat,lng&amp;timestamp=&amp;key=: the time zone of the place
 * nearest to the location (the timestamp must be a number).</li>
 * </ul>
 * Both answer "status": "OK", "ZERO_RESULTS", "INVALID_REQUEST" (a missing or malformed
 * parameter) or "REQUEST_DENIED" (no key), with HTTP 200 as the real APIs do.
 * {@link #start()} starts it once per class loader and points TimeZoneApi at it through the system
 * property {@value #URL_PROPERTY}, which stands for both of the fixed hosts that TimeZoneApi
 * chooses between.
 */
public final class MapsWebApiServer {

    public static final String URL_PROPERTY = "assist.maps.url";

    private static String sBaseUrl;

    private MapsWebApiServer() {
    }

    /** Starts the server unless it runs; sets the property; returns its base URL (with a slash). */
    public static synchronized String start() {
        if (sBaseUrl == null) {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                http.createContext("/", MapsWebApiServer::exchange);
                http.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "maps-web-api-stand-in");
                    thread.setDaemon(true);
                    return thread;
                }));
                http.start();
                sBaseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            } catch (IOException e) {
                throw new IllegalStateException("maps web API stand-in could not start", e);
            }
        }
        System.setProperty(URL_PROPERTY, sBaseUrl);
        return sBaseUrl;
    }

    private static void exchange(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer;
        Map<String, String> query = WebApiServer.query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/maps/api/place/autocomplete/json")) {
            answer = autocomplete(query);
        } else if (path.equals("/maps/api/timezone/json")) {
            answer = timeZone(query);
        } else {
            status = 404;
            answer = status("NOT_FOUND");
        }
        byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject autocomplete(Map<String, String> query) {
        String input = query.get("input");
        if (input == null || input.isEmpty()) {
            return status("INVALID_REQUEST");
        }
        if (query.getOrDefault("key", "").isEmpty()) {
            return status("REQUEST_DENIED");
        }
        int offset;
        try {
            offset = Integer.parseInt(query.getOrDefault("offset", String.valueOf(input.length())));
        } catch (NumberFormatException e) {
            return status("INVALID_REQUEST");
        }
        boolean citiesOnly = "(cities)".equals(query.get("types"));
        JsonArray predictions = new JsonArray();
        for (PlaceData place : PlaceData.search(input.substring(0, Math.max(0, Math.min(offset, input.length()))))) {
            if (!citiesOnly || "city".equals(place.getType())) {
                JsonObject prediction = new JsonObject();
                prediction.addProperty("description", place.getDescription());
                prediction.addProperty("place_id", place.getPlaceId());
                predictions.add(prediction);
            }
        }
        JsonObject answer = status(predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        answer.add("predictions", predictions);
        return answer;
    }

    private static JsonObject timeZone(Map<String, String> query) {
        double lat;
        double lng;
        try {
            String[] location = query.get("location").split(",");
            lat = Double.parseDouble(location[0]);
            lng = Double.parseDouble(location[1]);
            Long.parseLong(query.get("timestamp"));
        } catch (RuntimeException e) {
            return status("INVALID_REQUEST");
        }
        if (query.getOrDefault("key", "").isEmpty()) {
            return status("REQUEST_DENIED");
        }
        PlaceData nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (PlaceData place : PlaceData.all()) {
            double distance = distance(lat, lng, place.getLatLng().latitude, place.getLatLng().longitude);
            if (distance < nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
        }
        if (nearest == null) {
            return status("ZERO_RESULTS");
        }
        JsonObject answer = status("OK");
        answer.addProperty("timeZoneId", TimeZone.getTimeZone(nearest.getTimeZoneId()).getID());
        return answer;
    }

    /** The great-circle angle between two points, in radians. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }
}
