/*
 * Wraps a business object that lives in native code and is named by the string ID kept in the base
 * class. It reaches that object through native methods of the iwsiebel library. Each public call
 * creates an S6Exception in the SUCCESS state and passes it to the native method. It throws that
 * exception if its code is no longer SUCCESS, and otherwise returns the result. getBusComponent
 * turns the returned native ID into a new JNI component wrapper, and finalization releases this
 * object's native instance by its ID.
 */
package com.cydetia.adapter.siebel6;

public class S6BusObjectInterfaceJNI extends S6COMClientObject implements S6BusObjectInterface {

    static {
        System.loadLibrary("iwsiebel");
    }

    private final native String        name_(String busobjId, S6Exception se);
	private final native String getBusComponent_(String busobjId, String name,
                                                 S6Exception se);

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

    public String name() throws S6Exception {
        S6Exception se = new S6Exception();
        String value = name_(getID(), se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
    	    throw se;
        return value;
    }

    public S6BusComponentInterface getBusComponent(String name)
        throws S6Exception {
        S6Exception se = new S6Exception();
        String busCompId = getBusComponent_(getID(), name, se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
            throw se;
        // If building the wrapper fails, the native component named by busCompId is released here,
        // so it is not left without a Java owner.
        S6BusComponentInterfaceJNI tmp = null;
        try {
        	tmp = new S6BusComponentInterfaceJNI(busCompId);
        } catch (Exception e) {
        	// clean up the native instance
        	S6BusComponentInterfaceJNI.destroy(busCompId);
        	// throw the lower level exception
        	throw se;
        }
        return tmp;
    }

    protected S6BusObjectInterfaceJNI(String busobjId) {
        setID(busobjId);
    }
}
