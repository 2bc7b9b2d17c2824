package com.jdedwards.system.lib;

/**
 * Stand-in for the JD Edwards SDK event type handed to the NotificationManager.
 */
public interface JdeEvent {

	String getName();

	Object getSource();
}
