/*
 * Wraps an S6ServiceInterface and forwards each call to it unchanged, letting S6Exception
 * propagate. invokeMethod first unwraps its two S6PropertySet arguments into their interface
 * objects.
 */
package com.cydetia.adapter.siebel6;

public class S6Service 
{
	private S6ServiceInterface svc;

	public String 
		name ()
		throws S6Exception
		{
			return( svc.name() );
		}
	
		public String
		getProperty( String propName )
		throws S6Exception
		{
			return( svc.getProperty( propName ));
		}
	
		public void
		setProperty( String propName, String propValue )
		throws S6Exception
		{
			svc.setProperty( propName, propValue );
		}
	
		public boolean
		propertyExists( String propName )
		throws S6Exception
		{
			return( svc.propertyExists( propName ));
		}
	
		public void
		removeProperty( String propName )
		throws S6Exception
		{
			svc.removeProperty( propName );
		}
	
		public String
		getFirstProperty()
		throws S6Exception
		{
			return( svc.getFirstProperty() );
		}
	
		public String
		getNextProperty()
		throws S6Exception
		{
			return( svc.getNextProperty());
		}
	
		public void
		invokeMethod( String method, S6PropertySet inputs, S6PropertySet outputs )
		throws S6Exception
		{
			// inputs and outputs must be non-null, because getPsetInterface is called on each
			// before the call is delegated.
			svc.invokeMethod( method, inputs.getPsetInterface(), outputs.getPsetInterface());
		}

	private final void this_(){ svc = null; }
	/**
	 * The constructor is protected, so instances come from this package or from subclasses. this_
	 * clears svc before s is stored.
	 */
	protected S6Service( S6ServiceInterface s )
	{
		this_();
		this.svc = s;
	}
}
