/*
 * Fluent builder: set a name and a unit id, then build copies both into a new WatchName.
 */
package com.galteria.data.object.unit.ui;

/**
 * Builds a {@link WatchName} for a unit.
 */
public class WatchNameBuilder {

    private String name;
    private String unitId;

    private WatchNameBuilder() {
    }

    public static WatchNameBuilder aWatchName() {
        return new WatchNameBuilder();
    }

    public WatchNameBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public WatchNameBuilder setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }

    /**
     * Values never set pass on as null; each call gives a new object.
     */
    public WatchName build() {
        WatchName watchName = new WatchName();
        watchName.setName(name);
        watchName.setUnitId(unitId);
        return watchName;
    }
}
