/*
 * Gathers an optional complication list and hands it to a new ComplicationsSettings on build.
 */
package com.galteria.data.object.unit.ui.complication;

import java.util.List;

/**
 * Builds a {@link ComplicationsSettings}.
 */
public class ComplicationsSettingsBuilder {

    private List<ComplicationSettings> complications;

    private ComplicationsSettingsBuilder() {
    }

    public static ComplicationsSettingsBuilder aComplicationsSettings() {
        return new ComplicationsSettingsBuilder();
    }

    public ComplicationsSettingsBuilder setComplications(List<ComplicationSettings> complications) {
        this.complications = complications;
        return this;
    }

    public ComplicationsSettings build() {
        ComplicationsSettings settings = new ComplicationsSettings();
        // Skips the setter when no list was given, so the record keeps its own empty list instead
        // of null; a given list is shared, not copied.
        if (complications != null) {
            settings.setComplications(complications);
        }
        return settings;
    }
}
