package com.welderix.assist.app.api;

import static org.junit.Assert.fail;

import com.galteria.state.Unit;

import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import standin.WebApiServer;

/**
 * Test support: points the app at the web API stand-in, waits on the app's calls to it, and reads
 * the server back over plain HTTP.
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
        ReflectionHelpers.setStaticField(OlioApi.class, "sInstance", null);
        UserManager.getInstance().clearDetails();
        return baseUrl;
    }

    /** An e-mail address no test has used yet. */
    public static String newEmail() {
        return "user" + sUser.incrementAndGet() + "." + System.nanoTime() + "@example.com";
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
        public Outcome<T> await() {
            AppDriver.waitFor(() -> done);
            return this;
        }
    }

    /** Signs up a new user through OlioApi, leaving the app signed in as that user. */
    public static String signUp(String password) {
        String email = newEmail();
        Outcome<Void> outcome = new Outcome<>();
        OlioApi.getInstance().register("Ann", "Lee", email, password, outcome);
        if (outcome.await().error != null) {
            fail("sign-up failed: " + outcome.error);
        }
        return email;
    }

    /** Claims the unit for the signed-in user through OlioApi; returns how the call ended. */
    public static Outcome<Unit> claim(String unit) {
        Outcome<Unit> outcome = new Outcome<>();
        OlioApi.getInstance().claimUnit(unit, outcome);
        return outcome.await();
    }

    /**
     * Lets go of a unit that the token's user holds (the stand-in outlives the test); returns the
     * answer as get does.
     */
    public static String release(String unit, String token) throws Exception {
        return request("PUT", "/api/v1/units/" + unit + "/factory_reset", token);
    }

    /** GET on the stand-in with a bearer token: the status code, then a space and the body. */
    public static String get(String path, String token) throws Exception {
        return request("GET", path, token);
    }

    /** GET on the stand-in as the signed-in user, for use in a condition. */
    public static String getAsUser(String path) {
        try {
            return get(path, UserManager.getInstance().getAccessToken());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A request to the stand-in with a bearer token and no body. */
    private static String request(String method, String path, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(WebApiServer.start() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        return status + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
