package com.galteria.communication.actions;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * An HTTP request for the phone to make: the verb, the URL, the headers and, for a request with a
 * body, the body text. DOWNLOAD hands the URL to the system download manager.
 */
public class WebAction extends Action {

    private static final long serialVersionUID = 1L;

    public enum HttpVerb {
        GET,
        POST,
        PUT,
        DOWNLOAD
    }

    private String url;
    private HttpVerb httpVerb;
    private List<WebHeader> headers = new ArrayList<WebHeader>();
    private String payload;

    public WebAction() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HttpVerb getHttpVerb() {
        return httpVerb;
    }

    public void setHttpVerb(HttpVerb httpVerb) {
        this.httpVerb = httpVerb;
    }

    /** The headers in the order they were added; never null. */
    public List<WebHeader> getHeaders() {
        return headers;
    }

    public void addHeader(WebHeader header) {
        headers.add(header);
    }

    /** The request body, or null for none. */
    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        WebAction other = (WebAction) obj;
        return new EqualsBuilder()
                .append(url, other.url)
                .append(httpVerb, other.httpVerb)
                .append(headers, other.headers)
                .append(payload, other.payload)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .appendSuper(super.hashCode())
                .append(url)
                .append(httpVerb)
                .append(headers)
                .append(payload)
                .toHashCode();
    }

    @Override
    public String toString() {
        return "WebAction{" + httpVerb + " " + url + ", headers=" + headers + "}";
    }
}
