package com.jdedwards.system.lib;

/**
 * Stand-in for the JD Edwards SDK notification manager. Nothing in this program listens
 * for its events, so an event ends here.
 */
public final class NotificationManager {

	private NotificationManager() {
	}

	public static void notifyEvent(JdeEvent event) {
	}
}
