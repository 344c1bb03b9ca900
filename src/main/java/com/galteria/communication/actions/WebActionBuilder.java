/*
 * Builds a WebAction through chained calls. Each call writes into the one action made in the
 * constructor and returns the builder.
 */
package com.galteria.communication.actions;

/**
 * Fluent setters over a single {@link WebAction}. Each addHeader appends one header.
 */
public class WebActionBuilder {

    private final WebAction mAction;

    public WebActionBuilder() {
        mAction = new WebAction();
    }

    public WebActionBuilder setUrl(String url) {
        mAction.setUrl(url);
        return this;
    }

    /**
     * Wraps the pair in a new WebHeader and appends it, so adding Accept twice leaves two entries,
     * in call order.
     */
    public WebActionBuilder addHeader(String header, String value) {
        mAction.addHeader(new WebHeader(header, value));
        return this;
    }

    public WebActionBuilder setHttpVerb(WebAction.HttpVerb httpVerb) {
        mAction.setHttpVerb(httpVerb);
        return this;
    }

    public WebActionBuilder setPayload(String payload) {
        mAction.setPayload(payload);
        return this;
    }

    public WebAction build() {
        return mAction;
    }
}
