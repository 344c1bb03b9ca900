/*
 * Groups a setting type, a string object id and a SettingsEnvelope payload, all public and set by
 * the constructor.
 */
package com.welderix.assist.app.api.models;

public class UnitPostSettings {

    public String setting_type;
    public String object_id;
    public SettingsEnvelope setting;

    public UnitPostSettings(String setting_type, String object_id, SettingsEnvelope setting) {
        this.setting_type = setting_type;
        this.object_id = object_id;
        this.setting = setting;
    }
}
