package com.cydetia.adaptersx;

import java.util.Map;

/**
 * What a web service wrapper needs to run a component: the adapter class,
 * its descriptor and persistence, and the component's location.
 */
public interface IiBseIntegration
{
	/**
	 * Name of the adapter class that runs the component.
	 */
	String getClassname();

	String getDescriptor();

	Map getPersistenceMap();

	String getLocation();
}
