/*
 * Builds ready-to-run callables for the JSON web API. Each REST method joins a base URL with a
 * path, adds JSON content headers and a bearer token, and wraps the resulting WebAction in an
 * HttpAsyncCallable. Nothing is sent until a caller runs the callable, for example through a
 * jdeferred manager. The base URL comes from the assist.webapi.url system property when set, else
 * from the built-in default.
 */
package com.welderix.assist.app.detectors.web.api;

import android.content.Context;

import com.galteria.communication.actions.WebAction;
import com.galteria.communication.actions.WebActionBuilder;
import com.galteria.state.WebRequestable;

import org.jdeferred.DeferredCallable;

public class WebApi {
    private static final String OLIO_BASE_API_URL = "https://api.service.example/api/v1/";

    /**
     * GET of one resource: the base URL and url are joined with no separator and the id follows a
     * slash, so url "items" and id "42" give the base followed by "items/42".
     */
    public static DeferredCallable<OlioApiResponse, Integer> find(String url, String authToken, String id, Context context) {
        WebAction webAction = new WebActionBuilder()
                .setUrl(System.getProperty("assist.webapi.url", OLIO_BASE_API_URL) + url + "/" + id)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", "Bearer " + authToken)
                .setHttpVerb(WebAction.HttpVerb.GET).build();

        return new HttpAsyncCallable(webAction, context);
    }

    /**
     * POST to the given path, with the object's payload as the request body.
     */
    public static DeferredCallable<OlioApiResponse, Integer> create(String url, String authToken, WebRequestable object, Context context) {
        WebAction webAction = new WebActionBuilder()
                .setUrl(System.getProperty("assist.webapi.url", OLIO_BASE_API_URL) + url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", "Bearer " + authToken)
                .setPayload(object.payload())
                .setHttpVerb(WebAction.HttpVerb.POST).build();

        return new HttpAsyncCallable(webAction, context);
    }

    /**
     * PUT with the object's payload; unlike find, no id is appended, so any id must already be
     * part of url.
     */
    public static DeferredCallable<OlioApiResponse, Integer> update(String url, String authToken, WebRequestable object, Context context) {
        WebAction webAction = new WebActionBuilder()
                .setUrl(System.getProperty("assist.webapi.url", OLIO_BASE_API_URL) + url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", "Bearer " + authToken)
                .setPayload(object.payload())
                .setHttpVerb(WebAction.HttpVerb.PUT).build();

        return new HttpAsyncCallable(webAction, context);
    }

    /**
     * The URL is used as given, with no base URL, headers or token; the callable's result carries
     * the download id.
     */
    public static DeferredCallable<OlioApiResponse, Integer> download(String url, Context context) {
        WebAction webAction = new WebActionBuilder()
                .setUrl(url)
                .setHttpVerb(WebAction.HttpVerb.DOWNLOAD).build();

        return new HttpAsyncCallable(webAction, context);
    }

    /**
     * Wraps a caller-built action unchanged, so its own URL, headers and verb decide the request.
     */
    public static DeferredCallable<OlioApiResponse, Integer> takeAction(WebAction action, Context context) {
        return new HttpAsyncCallable(action, context);
    }
}
