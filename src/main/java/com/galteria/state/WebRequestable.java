package com.galteria.state;

/**
 * An object that can write itself as the body of a POST or PUT web request.
 */
public interface WebRequestable {

    /** The request body (JSON). */
    String payload();
}
