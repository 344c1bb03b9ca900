package com.welderix.assist.app.api.models;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A user account as the server reads and writes it. Unset fields are left out of the JSON, so an
 * update sends only the fields it changes.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class User {
    public Long id;
    public String firstName;
    public String lastName;
    public String email;
    public String password;
    public String currentPassword;

    public User() {
    }

    public User(String firstName, String lastName, String email, String password) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
    }
}
