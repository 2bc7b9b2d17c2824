/*
 * Declares what a service backend supplies: its name, named string properties with first/next
 * iteration, and invocation of a named method with input and output property sets.
 */
package com.cydetia.adapter.siebel6;

public interface S6ServiceInterface
{
	public String name ()
			throws S6Exception;

	public String getProperty( String propName )
			throws S6Exception;

	public void setProperty( String propName, String propValue )
			throws S6Exception;

	public boolean propertyExists( String propName )
			throws S6Exception;

	public void removeProperty( String propName )
			throws S6Exception;

	/**
	 * getFirstProperty and getNextProperty take no arguments, so the iteration position is kept by
	 * the implementation.
	 */
	public String getFirstProperty()
			throws S6Exception;

	public String getNextProperty()
			throws S6Exception;

	public void invokeMethod( String method,
								S6PropertySetInterface inputs,
								S6PropertySetInterface outputs )
			throws S6Exception;
}
