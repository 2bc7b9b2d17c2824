/*
 * Stand-in for the PeopleSoft 8.4 Integration Broker gateway SDK type IBRequest: no gateway web
 * application can run here; examples.PeopleSoftGateway84 plays the gateway.
 */
package com.peoplesoft.pt.integrationgateway.framework;

/** A request the gateway hands to a connector. */
public interface IBRequest
{
	String getMessageName();

	String getRequestingNode();

	/** The values of the connector's fields for the target node. */
	ConnectorInfo getConnectorInfo();

	/** The request's content section at the index, 0 for the message itself. */
	String getContentSectionAt(int index);
}
