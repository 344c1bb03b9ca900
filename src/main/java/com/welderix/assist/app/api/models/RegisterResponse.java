/*
 * Holds an access token, an email array and a User object.
 */
package com.welderix.assist.app.api.models;

public class RegisterResponse {
    public String accessToken;
    public String[] email;
    public User user;
}
