/*
 * Wraps a User under a user field; each factory sets only the email, or only the current and new
 * passwords, and leaves the other User fields at their defaults.
 */
package com.welderix.assist.app.api.models;

public class UserBody {
    public final User user;

    public UserBody(){
        user = new User();
    }

    public static UserBody userBodyWithEmail(String email){
        UserBody newBody = new UserBody();
        newBody.user.email = email;
        return newBody;
    }

    public static UserBody userBodyWithPasswords(String currentPassword, String newPassword){
        UserBody newBody = new UserBody();
        newBody.user.currentPassword = currentPassword;
        newBody.user.password = newPassword;
        return newBody;
    }
}
