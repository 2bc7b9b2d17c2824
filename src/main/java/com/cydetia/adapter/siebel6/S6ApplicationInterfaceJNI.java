/*
 * Implements the application interface through native methods in a library that is loaded when the
 * class initializes. The constructor asks native code for a new application object and keeps its
 * string id. Every later call passes that id first, along with an S6Exception the native side may
 * set, and a nonzero error code afterwards causes that same exception to be thrown. Methods that
 * yield other objects receive a string id, wrap it in the matching JNI class, and destroy the
 * native object if wrapping throws. Finalization releases the native application object by id.
 */
package com.cydetia.adapter.siebel6;

public class S6ApplicationInterfaceJNI extends S6COMClientObject implements S6ApplicationInterface
{
    static
    {
       // Runs once, when the class is first initialized and before any native method here can be
       // called. If the library cannot be found, class initialization fails with
       // UnsatisfiedLinkError.
       System.loadLibrary("iwsiebel");
    }

// Implementation
    public S6ServiceInterface getService(
        String serviceName)
            throws S6Exception
    {
        // A fresh exception object is made for each call, so an error code from an earlier call
        // cannot carry over into this one.
        S6Exception se = new S6Exception();
        String      s = getService_(getID(), serviceName, se);
        // Checked before the returned id is used, so on failure no wrapper is built around it.
        if (se.getErrorCode() != 0)
            throw (se);
        S6ServiceInterfaceJNI obj = null;
        try
        {
            obj = new S6ServiceInterfaceJNI(s);
        }
        catch (Exception e)
        {
            // Constructing the wrapper threw, so the native service just obtained is destroyed by
            // its id before an exception leaves this method, leaving no native object without a
            // Java owner.
            S6ServiceInterfaceJNI.destroy(s);
            throw (se);
        }
        return((S6ServiceInterface)obj);
    }

    public S6PropertySetInterface newPropertySet()
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        // Follows the same order as getService: the native call, then the error check, then the
        // wrap, with destroy if the wrap fails.
        String      s = newPropertySet_(getID(), se);
        if (se.getErrorCode() != 0)
            throw (se);
        S6PropertySetInterfaceJNI obj = null;
        try
        {
            obj = new S6PropertySetInterfaceJNI(s);
        }
        catch (Exception e)
        {
            S6PropertySetInterfaceJNI.destroy(s);
            throw (se);
        }
        return((S6PropertySetInterface)obj);
    }

    public S6BusObjectInterface getBusObject(
        String BusObjectName)
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        String      s = getBusObject_(getID(), BusObjectName, se);
        if (se.getErrorCode() != 0)
            throw (se);
        S6BusObjectInterfaceJNI obj = null;
        try
        {
            obj = new S6BusObjectInterfaceJNI(s);
        }
        catch (Exception e)
        {
            S6BusObjectInterfaceJNI.destroy(s);
            throw (se);
        }
        return((S6BusObjectInterface)obj);
    }

    public void loadObjects(
        String Configuration)
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        // Returns nothing on success, so the error code is the only signal of whether the
        // configuration was loaded.
        loadObjects_(getID(), Configuration, se);
        if (se.getErrorCode() != 0)
            throw (se);
    }

    public void login(
        String UserName, 
        String Password)
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        // The credentials go to native code exactly as given, and no null or empty check is made
        // here.
        login_(getID(), UserName, Password, se);
        if (se.getErrorCode() != 0)
            throw (se);
    }

    public String getLastErrText()
    {
        // No S6Exception is passed, so this method throws nothing and returns whatever string the
        // native side gives.
        return (getLastErrText_(getID()));
    }

    public String loginId()
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        String        s = loginId_(getID(), se);
        if (se.getErrorCode() != 0)
            throw (se);
        return(s);
    }

    public String loginName()
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        String        s = loginName_(getID(), se);
        if (se.getErrorCode() != 0)
            throw (se);
        return(s);
    }

    public String positionId()
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        String        s = positionId_(getID(), se);
        if (se.getErrorCode() != 0)
            throw (se);
        return(s);
    }

    public String positionName()
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        String        s = positionName_(getID(), se);
        if (se.getErrorCode() != 0)
            throw (se);
        return(s);
    }

    public String currencyCode()
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        String        s = currencyCode_(getID(), se);
        if (se.getErrorCode() != 0)
            throw (se);
        return(s);
    }

    public String getSharedGlobal(
        String varName)
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        String        s = getSharedGlobal_(getID(), varName, se);
        if (se.getErrorCode() != 0)
            throw (se);
        return(s);
    }

    public void setSharedGlobal(
        String fileName, 
        String Value)
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        setSharedGlobal_(getID(), fileName, Value, se);
        if (se.getErrorCode() != 0)
            throw (se);
    }

    public void traceOn(
        String fileName, 
        String Category, 
        String Source)
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        traceOn_(getID(), fileName, Category, Source, se);
        if (se.getErrorCode() != 0)
            throw (se);
    }

    public void traceOff()
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        traceOff_(getID(), se);
        if (se.getErrorCode() != 0)
            throw (se);
    }

    public void trace(
        String Message)
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        trace_(getID(), Message, se);
        if (se.getErrorCode() != 0)
            throw (se);
    }

    /**
     * Return the value for a property name.
     * @param name of the property.
     * @return the value of the named property.
     * @throws S6Exception
     */
    public String getProfileAttr(
       String name)
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        String        s = getProfileAttr_(getID(), name, se);
        if (se.getErrorCode() != 0)
            throw (se);
        return(s);
    }

    /**
     * Sets the value of a property.
     * @param name  of the property.
     * @param value to set.
     * @throws S6Exception
     */
    public void setProfileAttr(
        String name, 
        String value)
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        setProfileAttr_(getID(), name, value, se);
        if (se.getErrorCode() != 0)
            throw (se);
    }

    protected void finalize()
    {
        // Releases the native application object by id when the garbage collector finalizes this
        // wrapper, so the native object lives until then; the JVM decides when that happens.
        destroy_(getID());
    }

// Natives
    private final native void loadObjects_(String id, String Configuration, S6Exception se);
    /**
     * Every native except init_ takes the application id first, and those with an S6Exception
     * parameter report failure through it for the caller to check.
     */
    private final native void login_(String id, String UserName, String Password, S6Exception se);
    private final native String getBusObject_(String id, String BusObjectName, S6Exception se);
    private final native String getLastErrText_(String id);
    private final native String loginId_(String id, S6Exception se);
    private final native String loginName_(String id, S6Exception se);
    private final native String positionId_(String id, S6Exception se);
    private final native String positionName_(String id, S6Exception se);
    private final native String currencyCode_(String id, S6Exception se);
    private final native String getSharedGlobal_(String id, String varName, S6Exception se);
    private final native void setSharedGlobal_(String id, String fileName, String Value, S6Exception se);
    private final native void traceOn_(String id, String fileName, String Category, String Source, S6Exception se);
    private final native void traceOff_(String id, S6Exception se);
    private final native void trace_(String id, String Message, S6Exception se);
    private final native String getService_(String id, String serviceName, S6Exception se);
    private final native String newPropertySet_(String id, S6Exception se);
    private final native String getProfileAttr_(String id, String name, S6Exception se);
    private final native void setProfileAttr_(String id, String name, String value, S6Exception se);
    /**
     * Called only from finalize.
     */
    private final native void destroy_(String id);
    /**
     * Called only by the constructor. It returns the new native object's id, or null when none
     * could be created.
     */
    private final native String init_();

    /**
     * @throws S6Exception if the native application object cannot be created
     */
    protected S6ApplicationInterfaceJNI()
            throws S6Exception
    {
        // A null id means no native object exists, so throwing here stops construction and no
        // wrapper is ever left without an id.
        String s = init_();
        if (s == null)
            throw (new S6Exception("Unable to Create Application Object"));
        // Stored before the constructor returns, so every method afterwards has the id that getID
        // hands to native code.
        setID(s);
    }
}
