package com.galteria.olios.controller;

/**
 * A long-lived phone-side controller run by {@link OlioControllerManager}: created and registered
 * when the service starts, unregistered and destroyed when it stops.
 */
public interface OlioController {

    void create();

    void destroy();

    void register();

    void unregister();
}
