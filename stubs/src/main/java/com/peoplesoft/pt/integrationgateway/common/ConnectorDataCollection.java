/*
 * Stand-in for the PeopleSoft 8.4 Integration Broker gateway SDK type ConnectorDataCollection: no gateway web
 * application can run here; examples.PeopleSoftGateway84 plays the gateway.
 */
package com.peoplesoft.pt.integrationgateway.common;

import java.util.ArrayList;
import java.util.List;

public class ConnectorDataCollection
{
	private final List data = new ArrayList();

	public void addConnectorData(ConnectorData connectorData)
	{
		data.add(connectorData);
	}

	public List getConnectorData()
	{
		return data;
	}
}
