/*
 * Holds a user's email, first and last name, and an int id.
 */
package com.welderix.assist.app.api.models;

public class UpdateUserResponse {
    public String email;
    public String firstName;
    public int id;
    public String lastName;
}
