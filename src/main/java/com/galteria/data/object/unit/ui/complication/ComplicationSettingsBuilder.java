/*
 * Collects a complication id and an enabled flag through chained setters and copies them into a
 * new ComplicationSettings on build.
 */
package com.galteria.data.object.unit.ui.complication;

/**
 * Builds a {@link ComplicationSettings}.
 */
public class ComplicationSettingsBuilder {

    private String complicationId;
    /**
     * Defaults to false, so a build without setEnabled yields a disabled complication.
     */
    private boolean enabled;

    private ComplicationSettingsBuilder() {
    }

    public static ComplicationSettingsBuilder aComplicationSettings() {
        return new ComplicationSettingsBuilder();
    }

    public ComplicationSettingsBuilder setComplicationId(String complicationId) {
        this.complicationId = complicationId;
        return this;
    }

    public ComplicationSettingsBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Each call returns a fresh object, and the builder keeps its values, so it can build again.
     */
    public ComplicationSettings build() {
        ComplicationSettings settings = new ComplicationSettings();
        settings.setComplicationId(complicationId);
        settings.setEnabled(enabled);
        return settings;
    }
}
