/*
 * Groups a setting id, a setting type, a numeric object id and a SettingsEnvelope payload, with
 * the object id held as a long rather than a string.
 */
package com.welderix.assist.app.api.models;

public class UserPutSettings {

    public String id;
    public String setting_type;
    public long object_id;
    public SettingsEnvelope setting;

    public UserPutSettings(String id, String setting_type, long object_id, SettingsEnvelope setting) {
        this.id = id;
        this.setting_type = setting_type;
        this.object_id = object_id;
        this.setting = setting;
    }

    /**
     * Readable dump of all four fields, showing setting through its own toString.
     */
    public String toString() {
        return "id: " + id + ", setting_type: " + setting_type + ", object_id: " + object_id + ", setting: " + setting;
    }
}
