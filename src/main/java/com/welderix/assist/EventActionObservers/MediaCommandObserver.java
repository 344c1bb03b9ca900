package com.welderix.assist.EventActionObservers;

import android.content.Context;

import com.galteria.communication.actions.Action;

/**
 * Observer for MEDIA_COMMAND action.  This will be implemented at a later date.
 */
public class MediaCommandObserver implements EventActionObserver {

    @Override
    public void receivedEventAction(Action action, Context context) {
        //this will be implemented at a later date
    }
}
