package com.welderix.assist.EventActionObservers;

import android.content.Context;

import com.galteria.communication.actions.Action;

/**
 * This interface provides callbacks that will be used when an event action
 * is received from the watch.
 */
public interface EventActionObserver {
    /**
     * Runs the desired code associated to an event action callback
     *
     * @param action the event action
     */
    void receivedEventAction(Action action, Context context);
}
