/*
 * Field-less marker message whose class alone carries meaning to receivers.
 */
package com.welderix.assist.app.events;

public class UserLoggedOutEvent {}
