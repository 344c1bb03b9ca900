/*
 * Collects the time, zone and request time, then copies them into a fresh OlioTime on each build,
 * so one builder can make several payloads.
 */
package com.galteria.phone_state;

import java.util.Date;

/**
 * Builds an {@link OlioTime}.
 */
public class OlioTimeBuilder {

    private Date time;
    private String timeZone;
    /**
     * Stays 0 when unset, which OlioTime reads as an update that was not asked for.
     */
    private long timeRequested;

    public OlioTimeBuilder() {
    }

    public OlioTimeBuilder setTime(Date time) {
        this.time = time;
        return this;
    }

    /** A time zone id, e.g. "Europe/Berlin". */
    public OlioTimeBuilder setTimeZone(String timeZone) {
        this.timeZone = timeZone;
        return this;
    }

    public OlioTimeBuilder setTimeRequested(long timeRequested) {
        this.timeRequested = timeRequested;
        return this;
    }

    public OlioTime build() {
        OlioTime olioTime = new OlioTime();
        // The Date is handed over as is, not copied.
        olioTime.setTime(time);
        olioTime.setTimeZone(timeZone);
        olioTime.setTimeRequested(timeRequested);
        return olioTime;
    }
}
