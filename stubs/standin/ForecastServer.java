// Stand-in for the forecast API that WeatherApi calls (WeatherService.FORECAST_WEATHER_API): weather is no data this project can compute.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * A plain forecast on 127.0.0.1 (a free port) for any place asked: GET /forecast/{key}/{lat},{lon}
 * answers the current weather and 49 hourly entries from the current hour on, all clear and dry,
 * the temperature (°F) falling with the distance from the equator and rising one degree an hour. Any key
 * is taken. {@link #start()} starts it once per class loader and points the app at it through the
 * system property {@value #URL_PROPERTY}.
 */
public final class ForecastServer {

    public static final String URL_PROPERTY = "assist.forecast.url";

    private static final String PATH = "/forecast/";
    private static final int HOURS = 49;

    private static ForecastServer sServer;

    private final String mBaseUrl;

    /** Starts the server unless it runs; sets the property; returns its base URL. */
    public static synchronized String start() {
        if (sServer == null) {
            try {
                sServer = new ForecastServer();
            } catch (IOException e) {
                throw new IllegalStateException("forecast stand-in could not start", e);
            }
        }
        System.setProperty(URL_PROPERTY, sServer.mBaseUrl);
        return sServer.mBaseUrl;
    }

    /** The temperature (°F) the stand-in gives a place at the start of the current hour. */
    public static double temperature(double latitude) {
        return 80 - Math.abs(latitude);
    }

    private ForecastServer() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mBaseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "forecast-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] place = path.startsWith(PATH) ? path.substring(PATH.length()).replaceFirst("^[^/]*/", "").split(",") : new String[0];
        int status = 200;
        String body;
        try {
            if (!exchange.getRequestMethod().equals("GET") || place.length != 2) {
                throw new IllegalArgumentException("No such resource: " + path);
            }
            body = forecast(Double.parseDouble(place[0]), Double.parseDouble(place[1]));
        } catch (IllegalArgumentException e) {
            status = 400;
            body = "{\"code\":400,\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String forecast(double latitude, double longitude) {
        long hour = System.currentTimeMillis() / 1000 / 3600 * 3600;
        StringBuilder hourly = new StringBuilder();
        for (int i = 0; i < HOURS; i++) {
            hourly.append(i == 0 ? "" : ",").append(entry(hour + i * 3600L, temperature(latitude) + i));
        }
        return String.format(Locale.US, "{\"latitude\":%f,\"longitude\":%f,\"currently\":%s,\"hourly\":{\"data\":[%s]}}",
                latitude, longitude, entry(System.currentTimeMillis() / 1000, temperature(latitude)), hourly);
    }

    private static String entry(long time, double temperature) {
        return String.format(Locale.US, "{\"time\":%d,\"summary\":\"Clear\",\"icon\":\"clear-day\","
                + "\"temperature\":%.2f,\"precipIntensity\":0}", time, temperature);
    }
}
