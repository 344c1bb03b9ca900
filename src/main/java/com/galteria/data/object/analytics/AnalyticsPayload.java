package com.galteria.data.object.analytics;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.galteria.communication.messages.MessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.HashMap;
import java.util.List;

/**
 * Analytics logs from the watch: event id -> its CSV log lines. The phone posts the same object
 * to the web API (/api/v1/logs) as JSON, with the batch number and the number of batches of the
 * upload alongside the data.
 */
public class AnalyticsPayload extends MessagePayload {

    private static final long serialVersionUID = 1L;

    private HashMap<String, List<String>> data;
    @JsonProperty
    private int batchNumber;
    @JsonProperty
    private int batchCount;

    public AnalyticsPayload(HashMap<String, List<String>> data, int batchNumber, int batchCount) {
        this.data = data;
        this.batchNumber = batchNumber;
        this.batchCount = batchCount;
    }

    public HashMap<String, List<String>> getData() {
        return data;
    }

    public void setData(HashMap<String, List<String>> data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        AnalyticsPayload other = (AnalyticsPayload) obj;
        return new EqualsBuilder().append(data, other.data).append(batchNumber, other.batchNumber)
                .append(batchCount, other.batchCount).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(data).append(batchNumber)
                .append(batchCount).toHashCode();
    }
}
