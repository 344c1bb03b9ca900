/*
 * Same shape as the post variant plus an id; NON_NULL inclusion leaves any null field out of the
 * JSON entirely.
 */
package com.welderix.assist.app.api.models;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UnitPutSettings {

    public String id;
    public String object_id;
    public SettingsEnvelope setting;
    public String setting_type;

    /**
     * The parameter order (id, setting_type, object_id, setting) differs from the field order.
     */
    public UnitPutSettings(String id, String setting_type, String object_id, SettingsEnvelope setting) {
        this.object_id = object_id;
        this.setting = setting;
        this.setting_type = setting_type;
        this.id = id;
    }
}
