/*
 * Request body for a password-grant login, where the constructor always fixes grant_type to
 * "password".
 */
package com.welderix.assist.app.api.models;

public class LoginBody {

    private static final String GRANT_TYPE = "password";

    public final String username;
    public final String password;
    public final String grant_type;

    public LoginBody(String username, String password){
        this.username = username;
        this.password = password;
        grant_type = GRANT_TYPE;
    }
}
