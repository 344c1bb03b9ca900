/*
 * Holds a user's email and numeric id as public mutable fields.
 */
package com.welderix.assist.app.api.models;

public class Me {
    public String email;
    public long id;
}
