/*
 * Stand-in for the PeopleSoft 8.4 Integration Broker gateway SDK type ExternalSystemContactException: no gateway web
 * application can run here; examples.PeopleSoftGateway84 plays the gateway.
 */
package com.peoplesoft.pt.integrationgateway.common;

/** The outside system could not be reached. */
public class ExternalSystemContactException extends GeneralFrameworkException
{
	public ExternalSystemContactException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
