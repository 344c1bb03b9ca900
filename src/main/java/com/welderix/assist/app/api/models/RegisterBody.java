/*
 * Wraps the four registration values in a nested User under a single user field.
 */
package com.welderix.assist.app.api.models;

public class RegisterBody {

    public final User user;

    public RegisterBody(String firstName, String lastName, String email, String password){
        user = new User(firstName, lastName, email, password);
    }
}
