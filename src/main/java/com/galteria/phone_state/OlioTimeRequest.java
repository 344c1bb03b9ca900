package com.galteria.phone_state;

import com.galteria.communication.messages.MessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The watch asks for the phone's time; the phone answers with an {@link OlioTime} that carries
 * this request's send time (epoch ms).
 */
public class OlioTimeRequest extends MessagePayload {

    private static final long serialVersionUID = 1L;

    private long requestTimeSent;

    public OlioTimeRequest() {
    }

    public long getRequestTimeSent() {
        return requestTimeSent;
    }

    public void setRequestTimeSent(long requestTimeSent) {
        this.requestTimeSent = requestTimeSent;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        return new EqualsBuilder().append(requestTimeSent, ((OlioTimeRequest) obj).requestTimeSent).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(requestTimeSent).toHashCode();
    }
}
