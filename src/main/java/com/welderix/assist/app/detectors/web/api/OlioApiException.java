/*
 * Checked exception carrying the OlioApiResponse of a failed HTTP call, so a handler can read its
 * status code and body.
 */
package com.welderix.assist.app.detectors.web.api;

public class OlioApiException extends Exception {
    private OlioApiResponse response;

    public OlioApiResponse getResponse() {
        return response;
    }

    public void setResponse(OlioApiResponse response) {
        this.response = response;
    }

    public OlioApiException(OlioApiResponse response) {
        super();
        this.response = response;
    }
}
