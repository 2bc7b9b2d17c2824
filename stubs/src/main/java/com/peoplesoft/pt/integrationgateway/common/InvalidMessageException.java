/*
 * Stand-in for the PeopleSoft 8.4 Integration Broker gateway SDK type InvalidMessageException: no gateway web
 * application can run here; examples.PeopleSoftGateway84 plays the gateway.
 */
package com.peoplesoft.pt.integrationgateway.common;

/** A request that lacks a field or holds a bad value, with its catalog entry. */
public class InvalidMessageException extends GeneralFrameworkException
{
	public InvalidMessageException(String message, MessageCatalogEntry entry, Throwable cause)
	{
		super(message + " " + entry, cause);
	}
}
