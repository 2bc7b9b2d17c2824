/*
 * Implements S6ServiceInterface through native code in the iwsiebel library, which is loaded when
 * the class initializes. Each public method creates a fresh S6Exception and calls the matching
 * private native method with the object's getID value. It throws that S6Exception if the native
 * side left a nonzero error code, and otherwise returns the native result. The native object is
 * released through destroy_, either by ID through the static destroy or by finalize when the
 * wrapper is collected.
 */
package com.cydetia.adapter.siebel6;

public class S6ServiceInterfaceJNI extends S6COMClientObject implements S6ServiceInterface
{
	private final native
	String name_( String id, S6Exception error );

	public String name ()
			throws S6Exception
	{
		S6Exception se = new S6Exception();
		// The native side reports errors by filling se rather than by throwing. Any return value
		// is discarded when the code is nonzero.
		String retval = name_( getID(), se );
		if( se.getErrorCode() != 0 )
		{
			throw( se );
		} 
		return( retval );
	}

	private final native
	String getProperty_( String id, String propName, S6Exception error );

	public String getProperty( String propName )
			throws S6Exception
	{
		S6Exception se = new S6Exception();
		String retval = getProperty_( getID(), propName, se );
		if( se.getErrorCode() != 0 )
		{
			throw( se );
		}
		return( retval );
	}

	private final native
	void setProperty_( String id, String propName, String propValue, S6Exception error );

	public void setProperty( String propName, String propValue )
			throws S6Exception
	{
		S6Exception se = new S6Exception();
		setProperty_( getID(), propName, propValue, se );
		if( se.getErrorCode() != 0)
		{
			throw( se );
		}

	}

	private final native
	boolean propertyExists_( String id, String propName, S6Exception error );

	public boolean propertyExists( String propName )
			throws S6Exception
	{
		S6Exception se = new S6Exception();
		boolean retval = propertyExists_( getID(), propName, se );
		if( se.getErrorCode() != 0 )
		{
			throw( se );
		}
		return( retval );
	}

	private final native
	void removeProperty_( String id, String propName, S6Exception error );

	public void removeProperty( String propName )
			throws S6Exception
	{
		S6Exception se = new S6Exception();
		removeProperty_( getID(), propName, se );
		if( se.getErrorCode() != 0 )
		{
			throw( se );
		}
	}

	private final native
	String getFirstProperty_( String id, S6Exception error );

	public String getFirstProperty()
			throws S6Exception
	{
		S6Exception se = new S6Exception();
		String retval = getFirstProperty_( getID(), se );
		if( se.getErrorCode() != 0 )
		{
			throw( se );
		}
		return( retval );
	}

	private final native
	String getNextProperty_( String id, S6Exception error );

	public String getNextProperty()
			throws S6Exception
	{
		S6Exception se = new S6Exception();
		String retval = getNextProperty_( getID(), se );
		if( se.getErrorCode() != 0 )
		{
			throw( se );
		}
		return( retval );
	}

	private final native
	void invokeMethod_( String id, String method, S6PropertySetInterface inputs, S6PropertySetInterface outputs, S6Exception error );

	public void invokeMethod( String method,
								S6PropertySetInterface inputs,
								S6PropertySetInterface outputs )
			throws S6Exception
	{
		S6Exception se = new S6Exception();
		invokeMethod_( getID(), method, inputs, outputs, se );
		if( se.getErrorCode() != 0 )
		{
			throw( se );
		}
	}

	private final static native
	void destroy_( String id );

	/**
	 * Because destroy is static, a native object can be released by ID without a wrapper instance.
	 */
	protected
	static void destroy( String id )
	{
		destroy_( id );
	}

	/**
	 * Runs when the wrapper is garbage collected, at no set time, and releases the native object
	 * under this wrapper's ID.
	 */
	protected
	void finalize()
	{
		destroy_( getID() );
	}

	/**
	 * The ID is set in the constructor, before any native method can use it.
	 */
	protected S6ServiceInterfaceJNI( String id )
	{
		setID(id);
	}

	static
	{
		// Loading at class initialization means a missing library fails with UnsatisfiedLinkError
		// the first time the class is used.
		System.loadLibrary( "iwsiebel" );
	}
}
