/*
 * Carries an access token and an error description string.
 */
package com.welderix.assist.app.api.models;

public class TokenResponse {
    public String accessToken;
    public String errorDescription;
}
