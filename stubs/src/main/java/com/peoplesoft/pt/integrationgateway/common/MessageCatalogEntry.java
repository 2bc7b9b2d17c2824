/*
 * Stand-in for the PeopleSoft 8.4 Integration Broker gateway SDK type MessageCatalogEntry: no gateway web
 * application can run here; examples.PeopleSoftGateway84 plays the gateway.
 */
package com.peoplesoft.pt.integrationgateway.common;

/** An entry of the message catalog (set and number) with its parameters and default text. */
public class MessageCatalogEntry
{
	private final int set;
	private final int number;
	private final String[] parameters;
	private final String text;

	public MessageCatalogEntry(int set, String[] parameters, int number, String explanation, String text)
	{
		this.set = set;
		this.number = number;
		this.parameters = parameters;
		this.text = text;
	}

	public String toString()
	{
		return "(" + set + "," + number + ") " + text + " " + java.util.Arrays.asList(parameters);
	}
}
