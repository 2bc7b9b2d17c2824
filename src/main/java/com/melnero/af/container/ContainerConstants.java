package com.melnero.af.container;

/**
 * Constants shared by the container and its hosts.
 */
public final class ContainerConstants {

	/**
	 * Log level names; the index of a name is its LoggerImpl level (INT_FATAL .. INT_DEBUG).
	 */
	public static final String[] LOG_LEVEL_NAME = {"FATAL", "ERROR", "WARN", "INFO", "DEBUG"};

	/**
	 * Holds constants only.
	 */
	private ContainerConstants() {
	}
}
