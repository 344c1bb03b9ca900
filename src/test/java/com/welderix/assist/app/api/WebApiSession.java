package com.welderix.assist.app.api;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import standin.WebApiServer;

/**
 * Test support: points the app at the web API stand-in, waits on the app's background calls, and
 * reads the server back over plain HTTP.
 */
public final class WebApiSession {

    private static final AtomicInteger sUser = new AtomicInteger();

    private WebApiSession() {
    }

    /**
     * Starts the stand-in and signs the app out. The API client reads its base URL when first
     * made, and Robolectric keeps static singletons from test to test, so it is made again.
     */
    public static String start() throws Exception {
        String baseUrl = WebApiServer.start();
        Field instance = OlioApi.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        UserManager.getInstance().clearDetails();
        return baseUrl;
    }

    /** An e-mail address no test has used yet. */
    public static String newEmail() {
        return "user" + sUser.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /** Runs the main looper until the condition holds (Retrofit and AsyncTask work on real threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** An ApiCallback (or Retrofit callback) that records how the call ended. */
    public static class Outcome<T> extends ApiResultCallback<T> implements Callback<T> {
        public boolean done;
        public T result;
        public RetrofitError error;

        @Override
        public void success() {
            done = true;
        }

        @Override
        public void success(T result) {
            this.result = result;
        }

        @Override
        public void success(T result, Response response) {
            callSuccess(result);
        }

        @Override
        public void failure(RetrofitError error) {
            this.error = error;
            done = true;
        }

        /** Waits for the end of the call and returns this. */
        public Outcome<T> await() throws InterruptedException {
            waitFor(() -> done);
            return this;
        }
    }

    /** Signs up a new user through OlioApi, leaving the app signed in as that user. */
    public static String signUp(String password) throws InterruptedException {
        String email = newEmail();
        Outcome<Void> outcome = new Outcome<>();
        OlioApi.getInstance().register("Ann", "Lee", email, password, outcome);
        if (outcome.await().error != null) {
            fail("sign-up failed: " + outcome.error);
        }
        return email;
    }

    /** GET on the stand-in with a bearer token: the status code, then a space and the body. */
    public static String get(String path, String token) throws Exception {
        return request("GET", path, token, null, null);
    }

    /** GET on the stand-in as the signed-in user, for use in a condition. */
    public static String getAsUser(String path) {
        try {
            return get(path, UserManager.getInstance().getAccessToken());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A request to the stand-in with a bearer token, a unit secret and a JSON body (each may be null). */
    public static String request(String method, String path, String token, String secret, String body)
            throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(WebApiServer.start() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        if (secret != null) {
            connection.setRequestProperty("secret", secret);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return status + " " + out.toString("UTF-8");
    }
}
