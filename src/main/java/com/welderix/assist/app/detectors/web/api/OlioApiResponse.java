/*
 * Holds the status code and text body of a finished web call.
 */
package com.welderix.assist.app.detectors.web.api;

public class OlioApiResponse {
    public String content;
    public int statusCode;

    OlioApiResponse(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }
}
