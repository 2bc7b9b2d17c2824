package com.cydetia.adapter.siebel6;

import java.net.URL;

import org.apache.soap.rpc.Call;

/**
 * This class implements the SOAP client interface.  It makes
 * the clients of this class agnostic to the underlying implementation.
 */

public class S6PropertySetInterfaceSOAP extends S6COMClientObject
	implements S6PropertySetInterface
{
	/** Target namespace */
	private final static String TARGET_URI =
				"urn:iWaySiebel6Service";

	/** Service name */
	private final static String SIEBEL_PROPSET_SOAP =
				"SiebelPropertySetSoap";

	/** PropGetType method name */
	private final static String PROPGETTYPE =
				"PropGetType";

	/** PropSetType method name */
	private final static String PROPSETTYPE =
				"PropSetType";

	/** PropGetValue method name */
	private final static String PROPGETVALUE =
				"PropGetValue";

	/** PropSetValue method name */
	private final static String PROPSETVALUE =
				"PropSetValue";

	/** PropGetProperty method name */
	private final static String PROPGETPROPERTY =
				"PropGetProperty";

	/** PropSetProperty method name */
	private final static String PROPSETPROPERTY =
				"PropSetProperty";

	/** PropPropertyExists method name */
	private final static String PROPPROPERTYEXISTS =
				"PropPropertyExists";

	/** PropRemoveProperty method name */
	private final static String PROPREMOVEPROPERTY =
				"PropRemoveProperty";

	/** PropGetFirstProperty method name */
	private final static String PROPGETFIRSTPROPERTY =
				"PropGetFirstProperty";

	/** PropGetNextProperty method name */
	private final static String PROPGETNEXTPROPERTY =
				"PropGetNextProperty";

	/** PropAddChild method name */
	private final static String PROPADDCHILD =
				"PropAddChild";

	/** PropGetChild method name */
	private final static String PROPGETCHILD =
				"PropGetChild";

	/** PropGetChildCount method name */
	private final static String PROPGETCHILDCOUNT =
				"PropGetChildCount";

	/** PropInsertChildAt method name */
	private final static String PROPINSERTCHILDAT =
				"PropInsertChildAt";

	/** PropRemoveChild method name */
	private final static String PROPREMOVECHILD =
				"PropRemoveChild";

	/** PropCopy method name */
	private final static String PROPCOPY =
				"PropCopy";

	/** PropReset method name */
	private final static String PROPRESET =
				"PropReset";

	/** PropDestroy method name */
	private final static String PROPDESTROY =
				"PropDestroy";

	/** objguid parameter name */
	private final static String OBJGUID =
				"objguid";

	/** type parameter name */
	private final static String TYPE =
				"type";

	/** value parameter name */
	private final static String VALUE =
				"value";

	/** propvalue parameter name */
	private final static String PROPVALUE =
				"propvalue";

	/** propname parameter name */
	private final static String PROPNAME =
				"propname";

	/** resultflag parameter name */
	private final static String RESULTFLAG =
				"resultflag";

	/** childguid parameter name */
	private final static String CHILDGUID =
				"childguid";

	/** addindex parameter name */
	private final static String ADDINDEX =
				"addindex";

	/** index parameter name */
	private final static String INDEX =
				"index";

	/** childcount parameter name */
	private final static String CHILDCOUNT =
				"childcount";

	/**
	 * A single url and call are reused for every remote call made by this instance.
	 */
	private URL url;
	private Call call;

    /**
     * This method returns a child property set identified by index.
     *
     * @param index Index of the child to return.
     * @returns Reference to the child
     */

    public S6PropertySetInterface getChild(long index)
    	throws S6Exception
    {
		// Helpers report failure through the error code of se instead of throwing. Any nonzero
		// code means the call failed and the returned sid must not be used.
		S6Exception se =
			new S6Exception();
		String sid =
			getChild_(index, se);
		if (se.getErrorCode()!=0) {
			throw se;
		}
		S6PropertySetInterfaceSOAP set =
			null;
		try {
			// The new wrapper takes over ownership of the server-side object named by sid. If
			// wrapping fails, that object is destroyed here, so no remote property set is left
			// without a local owner.
			set = new S6PropertySetInterfaceSOAP(
				url.toString(),sid);
		}
		catch (Exception e) {
			// destroy_ never throws, so cleanup cannot hide the rethrow that follows.
			destroy_(url.toString(),sid);
			throw se;
		}
		return set;
	}

    /**
     * This method returns a copy of this property set.
     *
     * @returns Reference to the copy
     */

    public S6PropertySetInterface copy()
    	throws S6Exception
    {
		// Same ownership rule as getChild: a successful copy_ creates a new server-side object,
		// which belongs to the returned wrapper or is destroyed here.
		S6Exception se =
			new S6Exception();
		String sid =
			copy_(se);
		if (se.getErrorCode()!=0) {
			throw se;
		}
		S6PropertySetInterfaceSOAP set =
			null;
		try {
			set = new S6PropertySetInterfaceSOAP(
				url.toString(),sid);
		}
		catch (Exception e) {
			destroy_(url.toString(),sid);
			throw se;
		}
		return set;
	}

    /**
     * This method returns the type of this property set.
     *
     * @returns The type
     */

    public String getType()
    	throws S6Exception
    {
		// Every public method follows the same pattern: create a fresh S6Exception, run the remote
		// call, then throw it if its error code is nonzero.
		S6Exception se =
			new S6Exception();
		String s =
			getType_(se);
		if (se.getErrorCode()!=0) {
			throw se;
		}
		return s;
	}

    /**
     * This method sets the type of this property set.
     *
     * @param type New type
     */

    public void setType(String type)
    	throws S6Exception
    {
		S6Exception se =
			new S6Exception();
		setType_(type,se);
		if (se.getErrorCode()!=0) {
			throw se;
		}
	}

    /**
     * This method returns the optional value of this property set.
     * 
     * @returns String with the value of this property set.
     */

    public String getValue()
    	throws S6Exception
    {
		S6Exception se =
			new S6Exception();
		String s =
			getValue_(se);
		if (se.getErrorCode()!=0) {
			throw se;
		}
		return s;
	}

    /**
     * This method sets the optional value of this property set.
     * 
     * @param value The new value of this property set.
     */

    public void setValue(String value)
    	throws S6Exception
    {
		S6Exception se =
			new S6Exception();
		setValue_(value,se);
		if (se.getErrorCode()!=0) {
			throw se;
		}
	}

    /**
     * This method returns the value of a property if it exists;
     * otherwise, an exception is thrown.
     * 
     * @param propName Name of the property
     * @returns String with the value of the property.
     */

    public String getProperty(String propName)
    	throws S6Exception
    {
		S6Exception se =
			new S6Exception();
		String s =
			getProperty_(propName,se);
		if (se.getErrorCode()!=0) {
			throw se;
		}
		return s;
	}

    /**
     * This method sets the value of a property. If a property
     * pair does not exist, then it will be created.
     * 
     * @param propName Name of the property
     * @param propValue Value of the property
     */

    public void setProperty(String propName,
    	String propValue)
    	throws S6Exception
    {
		S6Exception se =
			new S6Exception();
		setProperty_(propName,propValue,se);
		if (se.getErrorCode()!=0) {
			throw se;
		}
	}

    /**
     * This method returns whether a property pair exists in this
     * property set.
     * 
     * @param propName Name of the property
     * @returns true if the property exists; otherwise, false.
     */

    public boolean propertyExists(String propName)
    	throws S6Exception
    {
		S6Exception se =
			new S6Exception();
		boolean b =
			propertyExists_(propName,se);
		if (se.getErrorCode()!=0) {
			throw se;
		}
		return b;
	}

    /**
     * This method removes a property pair from this property set.
     *
     * @param propName Name of the property to be removed.
     */

    public void removeProperty(String propName)
		throws S6Exception
	{
		S6Exception se =
			new S6Exception();
		removeProperty_(propName,se);
		if (se.getErrorCode()!=0) {
			throw se;
		}
	}

    /**
     * This method returns the first property pair in this
     * property set.
     *
     * @returns The property name.
     */

    public String getFirstProperty()
		throws S6Exception
	{
		S6Exception se =
			new S6Exception();
		String s =
			getFirstProperty_(se);
		if (se.getErrorCode()!=0) {
			throw se;
		}
		return s;
	}

    /**
     * This method returns the next property pair in this
     * property set.
     *
     * @returns The property name.
     */

    public String getNextProperty()
		throws S6Exception
	{
		S6Exception se =
			new S6Exception();
		String s =
			getNextProperty_(se);
		if (se.getErrorCode()!=0) {
			throw se;
		}
		return s;
	}

    /**
     * This method adds a new child to this property set.
     *
     * @param child Reference to the child property set to add.
     * @returns The index of the added child.
     */
     
    public long addChild(S6PropertySetInterface child)
		throws S6Exception
	{
		S6Exception se =
			new S6Exception();
		long l =
			addChild_(child,se);
		if (se.getErrorCode()!=0) {
			throw se;
		}
		return l;
	}

    /**
     * This method returns the number of children of this property set.
     *
     * @returns Number of children.
     */
     
    public long getChildCount()
		throws S6Exception
	{
		S6Exception se =
			new S6Exception();
		long l =
			getChildCount_(se);
		if (se.getErrorCode()!=0) {
			throw se;
		}
		return l;
	}

    /**
     * This method inserts a child property set in this property set at
     * the specified index.
     *
     * @param child Reference to the child to insert.
     * @param index Index where child will be inserted.
     */
     
    public void insertChildAt(S6PropertySetInterface child,
    	long index)
		throws S6Exception
	{
		S6Exception se =
			new S6Exception();
		insertChildAt_(child,index,se);
		if (se.getErrorCode()!=0) {
			throw se;
		}
	}

    /**
     * This method removes the child property set at a specified index.
     *
     * @param index Index of the child to remove
     */
     
    public void removeChild(long index)
		throws S6Exception
	{
		S6Exception se =
			new S6Exception();
		removeChild_(index,se);
		if (se.getErrorCode()!=0) {
			throw se;
		}
	}

    /**
     * This method clears the contents of the property set.
     */
     
    public void reset()
		throws S6Exception
	{
		S6Exception se =
			new S6Exception();
		reset_(se);
		if (se.getErrorCode()!=0) {
			throw se;
		}
	}

	/**
	 * Lets other code release a server-side property set by its ID when no wrapper instance owns
	 * it.
	 */
	protected static void destroy(String resource,String s) {
		destroy_(resource,s);
	}

	/**
	 * Releases the server-side object when this wrapper is garbage collected. The object is
	 * addressed only by the ID of this wrapper.
	 */
	protected void finalize() {
		destroy_(url.toString(),getID());
	}

	/**
	 * The last argument names the response element whose value is returned. The call before it
	 * carries the parameter name and value sent with the request.
	 */
	private final String getType_(S6Exception se) {
		return S6SOAPHandler.stringcallEx(
			url,
			call,
			TARGET_URI,
			SIEBEL_PROPSET_SOAP,
			PROPGETTYPE,
			getID(),
			se,
			TYPE);
	}

	private final void setType_(String type,S6Exception se) {
		S6SOAPHandler.voidcallStrEx(
			url,
			call,
			TARGET_URI,
			SIEBEL_PROPSET_SOAP,
			PROPSETTYPE,
			getID(),
			TYPE,
			type,
			se);
	}

	private final String getValue_(S6Exception se) {
		return S6SOAPHandler.stringcallEx(
			url,
			call,
			TARGET_URI,
			SIEBEL_PROPSET_SOAP,
			PROPGETVALUE,
			getID(),
			se,
			VALUE);
	}

	private final void setValue_(String value,S6Exception se) {
		S6SOAPHandler.voidcallStrEx(
			url,
			call,
			TARGET_URI,
			SIEBEL_PROPSET_SOAP,
			PROPSETVALUE,
			getID(),
			VALUE,
			value,
			se);
	}

	private final String getProperty_(String propName,
		S6Exception se) {
		return S6SOAPHandler.stringcallStrEx(
			url,
			call,
			TARGET_URI,
			SIEBEL_PROPSET_SOAP,
			PROPGETPROPERTY,
			getID(),
			PROPNAME,
			propName,
			se,
			PROPVALUE);
	}

	private final void setProperty_(String propName,
		String propValue,S6Exception se) {
		S6SOAPHandler.voidcallStrStrEx(
			url,
			call,
			TARGET_URI,
			SIEBEL_PROPSET_SOAP,
			PROPSETPROPERTY,
			getID(),
			PROPNAME,
			propName,
			PROPVALUE,
			propValue,
			se);
	}

	private final boolean propertyExists_(String propName,
		S6Exception se) {
		// The handler returns a boxed Boolean, which is unboxed on return.
		Boolean b =
		S6SOAPHandler.boolcallStrEx(
			url,
			call,
			TARGET_URI,
			SIEBEL_PROPSET_SOAP,
			PROPPROPERTYEXISTS,
			getID(),
			PROPNAME,
			propName,
			se,
			RESULTFLAG);
		return b;
	}

	private final void removeProperty_(String propName,
		S6Exception se) {
		S6SOAPHandler.voidcallStrEx(
			url,
			call,
			TARGET_URI,
			SIEBEL_PROPSET_SOAP,
			PROPREMOVEPROPERTY,
			getID(),
			PROPNAME,
			propName,
			se);
	}

	/**
	 * These calls carry only this object's ID, so the position for getNextProperty_ is kept by the
	 * service for that ID. Call getFirstProperty_ first to start a walk.
	 */
	private final String getFirstProperty_(S6Exception se) {
		return S6SOAPHandler.stringcallEx(
			url,
			call,
			TARGET_URI,
			SIEBEL_PROPSET_SOAP,
			PROPGETFIRSTPROPERTY,
			getID(),
			se,
			PROPNAME);
	}

	private final String getNextProperty_(S6Exception se) {
		return S6SOAPHandler.stringcallEx(
			url,
			call,
			TARGET_URI,
			SIEBEL_PROPSET_SOAP,
			PROPGETNEXTPROPERTY,
			getID(),
			se,
			PROPNAME);
	}

	private final long addChild_(S6PropertySetInterface child,
		S6Exception se) {
		// The child must be an S6COMClientObject, or the cast throws ClassCastException. Only the
		// child's ID is sent, and the service links the two objects by that ID.
		String childguid =
			((S6COMClientObject)child).getID();
		// The handler returns a boxed Long, which is unboxed on return. ADDINDEX names the
		// response element holding the new child's index.
		Long l =
		S6SOAPHandler.longcallStrEx(
			url,
			call,
			TARGET_URI,
			SIEBEL_PROPSET_SOAP,
			PROPADDCHILD,
			getID(),
			CHILDGUID,
			childguid,
			se,
			ADDINDEX);
		return l;
	}

	/**
	 * CHILDGUID names the response element holding the ID of the child at the given index.
	 */
	private final String getChild_(long index,
		S6Exception se) {
		return S6SOAPHandler.stringcallLongEx(
			url,
			call,
			TARGET_URI,
			SIEBEL_PROPSET_SOAP,
			PROPGETCHILD,
			getID(),
			INDEX,
			index,
			se,
			CHILDGUID);
	}

	private final long getChildCount_(S6Exception se) {
		// The boxed Long result is unboxed on return.
		Long l =
		S6SOAPHandler.longcallEx(
			url,
			call,
			TARGET_URI,
			SIEBEL_PROPSET_SOAP,
			PROPGETCHILDCOUNT,
			getID(),
			se,
			CHILDCOUNT);
		return l;
	}

	private final void insertChildAt_(
		S6PropertySetInterface child,
		long index,
		S6Exception se) {
		// Same rule as addChild_: only the ID of the child is sent, and the cast requires an
		// S6COMClientObject.
		String childguid =
			((S6COMClientObject)child).getID();
		S6SOAPHandler.voidcallStrLongEx(
			url,
			call,
			TARGET_URI,
			SIEBEL_PROPSET_SOAP,
			PROPINSERTCHILDAT,
			getID(),
			CHILDGUID,
			childguid,
			INDEX,
			index,
			se);
	}

	private final void removeChild_(long index,S6Exception se) {
		S6SOAPHandler.voidcallLongEx(
			url,
			call,
			TARGET_URI,
			SIEBEL_PROPSET_SOAP,
			PROPREMOVECHILD,
			getID(),
			INDEX,
			index,
			se);
	}

	/**
	 * OBJGUID names the response element holding the ID of the newly created copy.
	 */
	private final String copy_(S6Exception se) {
		return S6SOAPHandler.stringcallEx(
			url,
			call,
			TARGET_URI,
			SIEBEL_PROPSET_SOAP,
			PROPCOPY,
			getID(),
			se,
			OBJGUID);
	}

	private final void reset_(S6Exception se) {
		S6SOAPHandler.voidcallEx(
			url,
			call,
			TARGET_URI,
			SIEBEL_PROPSET_SOAP,
			PROPRESET,
			getID(),
			se);
	}

	/**
	 * This is static and builds its own URL and Call, so it works without a live instance, for
	 * example from finalize or when a constructor could not finish. Any exception is swallowed, so
	 * releasing an object is best-effort and never reaches the caller.
	 */
	private final static void destroy_(String resource, String s) {
		try {
			// A fresh URL and Call are used here because no instance fields are available in a
			// static method.
			URL url =
				new URL(resource);
			Call call =
				new Call();
        	S6SOAPHandler.voidcall(
				url,
				call,
				TARGET_URI,
				SIEBEL_PROPSET_SOAP,
				PROPDESTROY,
				s);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Initialize all object fields to defaults for a new object.
	 */
	
	private final void initFields() {
		url = null;
		call = null;
	}

	/**
	 * The sid is stored even when the resource string is not a valid URL. In that case the
	 * exception is swallowed and url and call stay null.
	 */
	protected S6PropertySetInterfaceSOAP(String resource,String sid) {
		// Fields are given defined values before the try block, so a failure inside it leaves them
		// in a known state.
		initFields();
		try {
			url = new URL(resource);
			call = new Call();
		}
		catch (Exception e) {
		}
		setID(sid);
	}
}
