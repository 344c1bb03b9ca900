/*
 * Message carrying one final boolean, isDone, set at construction.
 */
package com.welderix.assist.app.events;

public class RuleUpdateEvent {

    public final boolean isDone;

    public RuleUpdateEvent(final boolean isDone) {
        this.isDone = isDone;
    }
}
