/*
 * Stand-in for the PeopleSoft 8.4 Integration Broker gateway SDK type MessageUnmarshallingException: no gateway web
 * application can run here; examples.PeopleSoftGateway84 plays the gateway.
 */
package com.peoplesoft.pt.integrationgateway.common;

/** A request could not be read. */
public class MessageUnmarshallingException extends GeneralFrameworkException
{
	public MessageUnmarshallingException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
