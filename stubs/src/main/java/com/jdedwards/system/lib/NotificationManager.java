/*
 * Stand-in for the JD Edwards SDK notification manager.
 */
package com.jdedwards.system.lib;

/**
 * Nothing in this program listens for its events, so an event ends here.
 */
public final class NotificationManager {

	private NotificationManager() {
	}

	public static void notifyEvent(JdeEvent event) {
	}
}
