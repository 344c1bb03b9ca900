/*
 * Fluent builder that sets a skew and a unit id, then copies both into a new TimeSkew in build.
 */
package com.galteria.data.object.unit.ui;

/**
 * Builds a {@link TimeSkew} for a unit; the skew defaults to 0 minutes.
 */
public class TimeSkewBuilder {

    private int timeSkew;
    private String unitId;

    private TimeSkewBuilder() {
    }

    public static TimeSkewBuilder aTimeSkew() {
        return new TimeSkewBuilder();
    }

    public TimeSkewBuilder setTimeSkew(int timeSkew) {
        this.timeSkew = timeSkew;
        return this;
    }

    public TimeSkewBuilder setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }

    /**
     * A unit id never set stays null; each call returns a new object.
     */
    public TimeSkew build() {
        TimeSkew skew = new TimeSkew();
        skew.setTimeSkew(timeSkew);
        skew.setUnitId(unitId);
        return skew;
    }
}
