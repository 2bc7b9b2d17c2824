/*
 * Stand-in for the PeopleSoft 8.4 Integration Broker gateway SDK type InternalIBResponse: no gateway web
 * application can run here; examples.PeopleSoftGateway84 plays the gateway.
 */
package com.peoplesoft.pt.integrationgateway.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A response built by a connector, content section by content section. */
public class InternalIBResponse implements IBResponse
{
	private final List sections = new ArrayList();

	/** Adds a content section; headers (name to value) may be null. */
	public void addContentSection(Map headers, String content)
	{
		sections.add(content);
	}

	public String getContentSectionAt(int index)
	{
		return (String) sections.get(index);
	}
}
