/*
 * Stand-in for the PeopleSoft 8.4 Integration Broker gateway SDK type GeneralFrameworkException: no gateway web
 * application can run here; examples.PeopleSoftGateway84 plays the gateway.
 */
package com.peoplesoft.pt.integrationgateway.common;

/** A gateway failure; the others below are its kinds. */
public class GeneralFrameworkException extends Exception
{
	public GeneralFrameworkException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
