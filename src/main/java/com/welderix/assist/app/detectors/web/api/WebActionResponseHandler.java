/*
 * Callback pair receiving a web call's status code and body text on success or on error.
 */
package com.welderix.assist.app.detectors.web.api;

public interface WebActionResponseHandler {
    void onSuccess(int statusCode, String response);
    void onError(int statusCode, String response);
}
