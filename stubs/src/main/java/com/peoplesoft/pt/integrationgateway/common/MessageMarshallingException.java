/*
 * Stand-in for the PeopleSoft 8.4 Integration Broker gateway SDK type MessageMarshallingException: no gateway web
 * application can run here; examples.PeopleSoftGateway84 plays the gateway.
 */
package com.peoplesoft.pt.integrationgateway.common;

/** A response could not be built. */
public class MessageMarshallingException extends GeneralFrameworkException
{
	public MessageMarshallingException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
