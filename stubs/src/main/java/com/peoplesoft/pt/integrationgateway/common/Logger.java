/*
 * Stand-in for the PeopleSoft 8.4 Integration Broker gateway SDK type Logger: no gateway web
 * application can run here; examples.PeopleSoftGateway84 plays the gateway.
 */
package com.peoplesoft.pt.integrationgateway.common;

import java.io.PrintStream;

/** The gateway log; this stand-in writes it to standard error. */
public class Logger
{
	public static final int STANDARD_INFORMATION = 3;
	public static final int STANDARD_GATEWAY_EXCEPTION = 1;

	private static final PrintStream LOG = System.err;

	public static void logMessage(String message, String detail, int level)
	{
		LOG.println("[" + level + "] " + message + ": " + detail);
	}

	public static void logError(String message, Object request, Object response, int level, Throwable t)
	{
		LOG.println("[" + level + "] " + message + ": " + t);
	}
}
