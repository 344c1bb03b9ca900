package com.welderix.assist.app.events;

/** An event indicating that the navigation has been opened. */
public final class NavigationOpenedEvent {
}
