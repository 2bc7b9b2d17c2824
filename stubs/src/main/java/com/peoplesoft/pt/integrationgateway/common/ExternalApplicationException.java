/*
 * Stand-in for the PeopleSoft 8.4 Integration Broker gateway SDK type ExternalApplicationException: no gateway web
 * application can run here; examples.PeopleSoftGateway84 plays the gateway.
 */
package com.peoplesoft.pt.integrationgateway.common;

/** The outside system answered with an error. */
public class ExternalApplicationException extends GeneralFrameworkException
{
	public ExternalApplicationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
