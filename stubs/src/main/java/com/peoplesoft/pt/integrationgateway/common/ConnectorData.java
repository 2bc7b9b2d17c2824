/*
 * Stand-in for the PeopleSoft 8.4 Integration Broker gateway SDK type ConnectorData: no gateway web
 * application can run here; examples.PeopleSoftGateway84 plays the gateway.
 */
package com.peoplesoft.pt.integrationgateway.common;

import java.util.ArrayList;
import java.util.List;

/** The fields of one connector: name, whether required, default value and allowed values. */
public class ConnectorData
{
	private final List fields = new ArrayList();

	/** The connector's name only titles the gateway's node pages, which this stand-in has not. */
	public ConnectorData(String connector)
	{
	}

	/** A field of a property group, such as HEADER. */
	public void addConnectorField(String group, String name, boolean required, String defaultValue, String values)
	{
		fields.add(new String[] {group, name, String.valueOf(required), defaultValue, values});
	}

	public void addConnectorField(String name, boolean required, String defaultValue, String values)
	{
		addConnectorField("PROPERTY", name, required, defaultValue, values);
	}

	/** {group, name, required, default, values} of each field. */
	public List getConnectorFields()
	{
		return fields;
	}
}
