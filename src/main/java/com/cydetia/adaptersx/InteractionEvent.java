package com.cydetia.adaptersx;

import java.util.EventObject;

/**
 * The end of an interaction; the result is an XML string.
 */
public abstract class InteractionEvent extends EventObject
{
	protected InteractionEvent(Object source)
	{
		super(source);
	}

	/**
	 * The interaction's result as an XML string.
	 */
	public abstract String getActionResult();
}
