package com.galteria.phone_state;

import com.galteria.communication.messages.MessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.Date;

/**
 * The phone's current time and time zone id for the watch. The requested time is the send time of
 * the watch's {@link OlioTimeRequest} this answers (0 when unasked), or {@link #IGNORE_OLIO_TIME}
 * when only the time zone changed and the watch should keep its time.
 */
public class OlioTime extends MessagePayload {

    private static final long serialVersionUID = 1L;

    public static final long IGNORE_OLIO_TIME = -1L;

    private Date time;
    private String timeZone;
    private long timeRequested;

    public OlioTime() {
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public long getTimeRequested() {
        return timeRequested;
    }

    public void setTimeRequested(long timeRequested) {
        this.timeRequested = timeRequested;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        OlioTime other = (OlioTime) obj;
        return new EqualsBuilder().append(time, other.time).append(timeZone, other.timeZone)
                .append(timeRequested, other.timeRequested).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(time).append(timeZone)
                .append(timeRequested).toHashCode();
    }
}
