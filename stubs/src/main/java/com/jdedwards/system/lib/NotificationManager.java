package com.jdedwards.system.lib;

/**
 * Stand-in for the JD Edwards SDK notification manager. Events go to the listeners
 * registered with it; nothing in this program registers one, so an event ends here.
 */
public final class NotificationManager {

	private NotificationManager() {
	}

	public static void notifyEvent(JdeEvent event) {
	}
}
