/*
 * Wraps a property set held in native code, named by the string ID kept in the base class. It
 * reaches that set only through native methods of the iwsiebel library, which is loaded when the
 * class initializes. Each public method follows one pattern: create an S6Exception in the SUCCESS
 * state, and pass it with the ID to the matching native method. If the native side set a nonzero
 * code it throws that exception, and otherwise it returns the result. getChild and copy receive a
 * new native ID and wrap it in a new instance. finalize and the static destroy release a native
 * instance by its ID.
 */
package com.cydetia.adapter.siebel6;

public class S6PropertySetInterfaceJNI extends S6COMClientObject implements S6PropertySetInterface {

    static {
        System.loadLibrary("iwsiebel");
    }

    /**
     * Each native method takes the target ID first and reports errors through the passed
     * S6Exception, which the public methods check after every call.
     */
    private final native String getType_(String id, S6Exception se);
    private final native void setType_(String id, String value, S6Exception se);
    private final native String getValue_(String id, S6Exception se);
    private final native void setValue_(String id, String value, S6Exception se);
    private final native String getProperty_(String id, String name, S6Exception se);
    private final native void setProperty_(String id, String name, String value, S6Exception se);
    private final native boolean propertyExists_(String id, String name, S6Exception se);
    private final native void removeProperty_(String id, String name, S6Exception se);

    /**
     * The Java side keeps no enumeration position, so the position that getFirstProperty starts
     * and getNextProperty advances is held on the native side.
     */
    private final native String getFirstProperty_(String id, S6Exception se);
    private final native String getNextProperty_(String id, S6Exception se);


    /**
     * The child is passed as the interface object itself, not as an ID string; addChild returns
     * the long this call gives back without changing it.
     */
    private final native long addChild_(String id, S6PropertySetInterface inChild, S6Exception se);

    /**
     * Returns the ID of a native child, which getChild wraps in a new instance; copy_ also returns
     * an ID.
     */
    private final native String getChild_(String id, long viaindex, S6Exception se);


    private final native long getChildCount_(String id, S6Exception se);

    private final native void insertChildAt_(String id, S6PropertySetInterface inChild, long viaindex, S6Exception se);

    private final native void removeChild_(String id, long viaindex, S6Exception se);


    private final native String copy_(String id, S6Exception se);

    private final native void reset_(String id, S6Exception se);

    /**
     * Static, so an instance can be released by ID without a live wrapper; finalize, destroy and
     * the failure paths of getChild and copy use it this way.
     */
    private static final native void destroy_(String id);

    /**
     * If possible, do a cleanup of this JNI disconnected when
     * garbage collection kicks in.
     */
    protected void finalize() {
    	destroy_(getID());
    }

    protected static void destroy(String id) {
       destroy_(id);
    }

    public S6PropertySetInterface getChild(long viaindex)
    	throws S6Exception {
        S6Exception se = new S6Exception();
        String pId = getChild_(getID(),
                     viaindex,
                     se);
        // Checked before wrapping, so no wrapper is made for an ID that came back with an error.
        if (se.getErrorCode() != S6Exception.SUCCESS)
        {
            throw se;
        }
        S6PropertySetInterfaceJNI tmp = null;
        try
        {
        	tmp = new S6PropertySetInterfaceJNI(pId);
        }
        catch (Exception ex)
        {
            // The native child is released when its wrapper cannot be built, so it is not left
            // without a Java owner.
            destroy_(pId);
        	throw se;
        }
        return tmp;
    }

    public S6PropertySetInterface copy()
    	throws S6Exception {
        S6Exception se = new S6Exception();
        // copy_ creates a separate native property set. The returned ID belongs to the new
        // wrapper, which releases it when finalized.
        String pId = copy_(getID(), se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
        {
            throw se;
        }
        S6PropertySetInterfaceJNI tmp = null;
        try
        {
        	tmp = new S6PropertySetInterfaceJNI(pId);
        }
        catch (Exception ex)
        {
            destroy_(pId);
        	throw se;
        }
        return tmp;
    }

    public String getType() throws S6Exception {
        S6Exception se = new S6Exception();
        String value = getType_(getID(), se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
    	    throw se;
        return value;
    }
    public void setType(String value) throws S6Exception {
        S6Exception se = new S6Exception();
        setType_(getID(), value, se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
    	    throw se;
    }
    public String getValue() throws S6Exception {
        S6Exception se = new S6Exception();
        String value = getValue_(getID(), se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
    	    throw se;
        return value;
    }
    public void setValue(String value) throws S6Exception {
        S6Exception se = new S6Exception();
        setValue_(getID(), value, se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
    	    throw se;
    }
    public String getProperty(String name) throws S6Exception {
        S6Exception se = new S6Exception();
        String value = getProperty_(getID(), name, se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
    	    throw se;
        return value;
    }
    public void setProperty(String name, String value) throws S6Exception {
        S6Exception se = new S6Exception();
        setProperty_(getID(), name, value, se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
    	    throw se;
    }
    public boolean propertyExists(String name) throws S6Exception {
        S6Exception se = new S6Exception();
        // The boolean is returned only when the native call set no error code.
        boolean something = propertyExists_(getID(), name, se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
    	    throw se;
        return something;
    }
    public void removeProperty(String name) throws S6Exception {
        S6Exception se = new S6Exception();
        removeProperty_(getID(), name, se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
    	    throw se;
    }
    public String getFirstProperty()
    	throws S6Exception {
        S6Exception se = new S6Exception();
        // Per the interface, a null value means no property is left to enumerate.
        String value = getFirstProperty_(getID(), se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
    	    throw se;
        return value;
    }
    public String getNextProperty()
    	throws S6Exception {
        S6Exception se = new S6Exception();
        String value = getNextProperty_(getID(), se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
    	    throw se;
        return value;
    }
    public long addChild(S6PropertySetInterface child)
    	throws S6Exception {
        S6Exception se = new S6Exception();
        // The child wrapper is passed through as given.
        long value = addChild_(getID(), child, se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
    	    throw se;
        return value;
    }
    public long getChildCount()
    	throws S6Exception {
        S6Exception se = new S6Exception();
        long value = getChildCount_(getID(), se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
    	    throw se;
        return value;
    }
    public void insertChildAt(S6PropertySetInterface child, long viaindex)
    	throws S6Exception {
        S6Exception se = new S6Exception();
        // As the interface states, the item at viaindex and those after it move one place right.
        insertChildAt_(getID(), child, viaindex, se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
    	    throw se;
    }
    public void removeChild(long viaindex)
    	throws S6Exception {
        S6Exception se = new S6Exception();
        removeChild_(getID(), viaindex, se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
    	    throw se;
    }
    public void reset()
    	throws S6Exception {
        S6Exception se = new S6Exception();
        reset_(getID(), se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
    	    throw se;
    }


    /**
     * Only records the ID. The native instance must already exist, and from then on this wrapper
     * releases it when finalized.
     */
    protected S6PropertySetInterfaceJNI(String pId) {
        setID(pId);
    }
}
