/*
 * Stand-in for the PeopleSoft 8.4 Integration Broker gateway SDK type ConnectorInfo: no gateway web
 * application can run here; examples.PeopleSoftGateway84 plays the gateway.
 */
package com.peoplesoft.pt.integrationgateway.framework;

import java.util.Map;

/** The connector field values set for a target node. */
public class ConnectorInfo
{
	private final Map fields;

	public ConnectorInfo(Map fields)
	{
		this.fields = fields;
	}

	public String getFieldValue(String name)
	{
		return (String) fields.get(name);
	}
}
