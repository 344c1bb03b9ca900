/*
 * Holds one SettingsEnvelope and offers a no-argument constructor plus a getter and setter, so it
 * can be built empty and filled in later.
 */
package com.welderix.assist.app.api.models;

public class WebSetting {

    private SettingsEnvelope setting;

    public WebSetting() {
    }

    public WebSetting(SettingsEnvelope setting) {
        this.setting = setting;
    }

    public SettingsEnvelope getSetting() {
        return setting;
    }

    public void setSetting(SettingsEnvelope setting) {
        this.setting = setting;
    }
}
