/*
 * Stand-in for the PeopleSoft 8.4 Integration Broker gateway SDK type IBResponse: no gateway web
 * application can run here; examples.PeopleSoftGateway84 plays the gateway.
 */
package com.peoplesoft.pt.integrationgateway.framework;

/** A connector's answer to a request. */
public interface IBResponse
{
	String getContentSectionAt(int index);
}
