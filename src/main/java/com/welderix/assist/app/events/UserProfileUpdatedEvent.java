/*
 * Field-less marker; the email and password edit fragments post it after a successful server
 * update.
 */
package com.welderix.assist.app.events;

public class UserProfileUpdatedEvent {
}
