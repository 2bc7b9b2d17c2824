/*
 * Stand-in for the JD Edwards SDK event type handed to the NotificationManager.
 */
package com.jdedwards.system.lib;

public interface JdeEvent {

	String getName();

	Object getSource();
}
