package com.welderix.assist.EventActionObservers;

import android.content.Context;

import com.galteria.communication.actions.Action;

/**
 * Observer for DISMISS_NOTIFICATION action.  No implementation required at this time.
 */
public class DismissNotificationTrayNotification implements EventActionObserver {

    @Override
    public void receivedEventAction(Action action, Context context) {
        //do nothing here for now
    }
}
