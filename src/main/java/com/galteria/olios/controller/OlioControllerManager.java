/*
 * Keeps no state of its own besides the list, so the caller must keep the create, register,
 * unregister, destroy order.
 */
package com.galteria.olios.controller;

import java.util.List;

/**
 * Passes each lifecycle call on to every controller, in list order.
 */
public class OlioControllerManager {

    private final List<OlioController> mControllers;

    public OlioControllerManager(List<OlioController> controllers) {
        // The caller's list is kept, not copied, so changes the caller makes to it show up in
        // later lifecycle calls.
        mControllers = controllers;
    }

    public void create() {
        // A controller that throws ends the loop, and the controllers after it miss this call.
        for (OlioController controller : mControllers) {
            controller.create();
        }
    }

    public void register() {
        for (OlioController controller : mControllers) {
            controller.register();
        }
    }

    public void unregister() {
        for (OlioController controller : mControllers) {
            controller.unregister();
        }
    }

    public void destroy() {
        for (OlioController controller : mControllers) {
            controller.destroy();
        }
    }
}
