/*
 * Fluent builder whose one setting is the face mode, copied into a new WatchUi by build.
 */
package com.galteria.data.object.unit.ui;

/**
 * Builds a {@link WatchUi}.
 */
public class WatchUiBuilder {

    private WatchUi.WatchFaceMode watchFaceMode;

    private WatchUiBuilder() {
    }

    public static WatchUiBuilder aWatchUi() {
        return new WatchUiBuilder();
    }

    public WatchUiBuilder setWatchFaceMode(WatchUi.WatchFaceMode watchFaceMode) {
        this.watchFaceMode = watchFaceMode;
        return this;
    }

    /**
     * A mode never set stays null in the built WatchUi.
     */
    public WatchUi build() {
        WatchUi watchUi = new WatchUi();
        watchUi.setWatchFaceMode(watchFaceMode);
        return watchUi;
    }
}
