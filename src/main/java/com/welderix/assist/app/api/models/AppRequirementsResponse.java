/*
 * Carries a minimum APK version string and a message as public mutable fields.
 */
package com.welderix.assist.app.api.models;

public class AppRequirementsResponse {
    public String apkMinVersion;
    public String message;
}
