/*
 * Wraps a native business-component object, identified by a string handle ID, behind Java methods
 * backed by a native library. Each public method other than the constructor creates a fresh
 * S6Exception and passes it, with getID(), to a matching native method. After the call it throws
 * that exception if its error code is nonzero; otherwise it returns the native result. Methods
 * that reach related components receive a new handle ID from native code and wrap it in a new
 * instance, which releases its handle through destroy_ in finalize.
 */
package com.cydetia.adapter.siebel6;

/**
 * JNI implementation for the Siebel BusComponent interface.
 */
public class S6BusComponentInterfaceJNI
    extends S6COMClientObject
    implements S6BusComponentInterface

{

    /**
     * Stores the handle ID through setID. Every wrapper below reads it back with getID() and
     * passes it as the first native argument, so the ID given here decides which native component
     * all later calls act on.
     */
    public S6BusComponentInterfaceJNI( String id ) {
        super();
        setID(id);
    }

    /**
     * Every native method below takes the handle ID first and an S6Exception last. The wrappers
     * treat a nonzero getErrorCode() on that object, read after the call returns, as failure, and
     * they ignore the returned value in that case.
     */
    private final native void setSortSpec_( String id, String sort, S6Exception e );
    private final native void executeQuery_( String id, boolean useCursor, S6Exception e );
    private final native boolean firstRecord_( String id, S6Exception e );
    private final native boolean nextRecord_( String id, S6Exception e );
    private final native String  getFieldValue_( String id, String name, S6Exception e );
    private final native void setFieldValue_( String id, String name, String value,  S6Exception e );
    private final native void writeRecord_( String id, S6Exception e );
    private final native boolean lastRecord_( String id, S6Exception e );
    private final native boolean previousRecord_( String id, S6Exception e );
    private final native void setSearchSpec_( String id, String name, String value, S6Exception e );
    /**
     * The short argument carries the placement flag that newRecord builds from its boolean.
     */
    private final native void newRecord_( String id, short s, S6Exception e );
    private final native void deleteRecord_( String id, S6Exception e );
    private final native String name_( String id, S6Exception e );
    private final native void clearToQuery_( String id, S6Exception e );
    private final native void refineQuery_( String id, S6Exception e );
    private final native String getMVGBusComp_( String id, String name, S6Exception e );
    private final native String getAssocBusComp_( String id, S6Exception e );
    private final native String parentBusComp_( String id, S6Exception e );
    private final native String getPickListBusComp_( String id, String name, S6Exception e );
    private final native void deactivateFields_( String id, S6Exception e );
    private final native void activateField_( String id, String name, S6Exception e );
    private final native short getViewMode_( String id, S6Exception e );
    private final native void setViewMode_( String id, short s, S6Exception e );
    private final native void pick_( String id, S6Exception e );
    private final native void associate_( String id, short s, S6Exception e );
    private final native void setUserProperty_( String id, String name, String value, S6Exception
        e );
    private final native String getUserProperty_( String id, String name, S6Exception e );
    private final native void executeQuery2_( String id, boolean useCursor, boolean b, S6Exception e );
    private final native String getFormattedFieldValue_( String id, String name, S6Exception e );
    private final native void setFormattedFieldValue_( String id, String name, String value,  S6Exception e );
    private final native String getNamedSearch_( String id, String name, S6Exception e );
    private final native void setNamedSearch_( String id, String value, String value1, S6Exception e );
    private final native String getSearchSpec_( String id, String name, S6Exception e );
    private final native String getSearchExpr_( String id, S6Exception e );
    private final native void setSearchExpr_( String id, String sort, S6Exception e );
    private final native void undoRecord_( String id, S6Exception e );

    /**
     * Static and given only the ID, with no S6Exception parameter, so a failure while releasing a
     * handle is never reported back to Java.
     */
    private static final native void destroy_( String id );

    /**
     * Asks native code for a related component tied to fieldName and wraps the returned ID in a
     * new instance. The caller then owns that instance, and its finalize releases the new handle
     * independently of this one.
     */
    public S6BusComponentInterface getMVGBusComp( String fieldName ) throws S6Exception {
        S6Exception e = new S6Exception();
        String jstr = getMVGBusComp_( getID(), fieldName, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
        // Construction is guarded separately because the native handle already exists at this
        // point and would otherwise have no Java owner to release it.
        S6BusComponentInterfaceJNI bc = null;
        try {
            bc = new S6BusComponentInterfaceJNI( jstr );
            return bc;
        }
        catch( Exception ee ) {
            // Releases the freshly obtained handle when wrapping fails, since no instance exists
            // whose finalize could do it.
            destroy( jstr );
            // Throws e, the object created for the native call. Because the native call succeeded,
            // its error code at this point is 0; the caught exception ee is dropped.
            throw e;
        }
    }

    /**
     * Same acquire, check and wrap sequence as getMVGBusComp, but the native call takes no field
     * name.
     */
    public S6BusComponentInterface getAssocBusComp() throws S6Exception {
        S6Exception e = new S6Exception();
        String jstr = getAssocBusComp_( getID(), e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
        S6BusComponentInterfaceJNI bc = null;
        try {
            bc = new S6BusComponentInterfaceJNI( jstr );
            return bc;
        }
        catch( Exception ee ) {
            destroy( jstr );
            throw e;
        }
    }

    /**
     * Same sequence again. The returned instance wraps whatever ID native code hands back and
     * holds its own handle.
     */
    public S6BusComponentInterface parentBusComp() throws S6Exception {
        S6Exception e = new S6Exception();
        String jstr = parentBusComp_( getID(), e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }

        S6BusComponentInterfaceJNI bc = null;
        try {
            bc = new S6BusComponentInterfaceJNI( jstr );
            return bc;
        }
        catch( Exception ee ) {
            destroy( jstr );
            throw e;
        }
    }

    /**
     * Same sequence, keyed by fieldName, with release through destroy if wrapping fails.
     */
    public S6BusComponentInterface getPickListBusComp( String fieldName ) throws S6Exception {
        S6Exception e = new S6Exception();
        String jstr = getPickListBusComp_( getID(), fieldName, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }

        // Declared with the interface type, unlike the sibling methods; the returned object is
        // still an S6BusComponentInterfaceJNI.
        S6BusComponentInterface bc = null;
        try {
            bc = new S6BusComponentInterfaceJNI( jstr );
            return bc;
        }
        catch( Exception ee ) {
            destroy( jstr );
            throw e;
        }
    }

    /**
     * The sort string is handed to native code unparsed, so its syntax is checked only by whatever
     * the native side does.
     */
    public void setSortSpec( String sort ) throws S6Exception {
        S6Exception e = new S6Exception();
        setSortSpec_( getID(), sort, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    /**
     * useCursor is passed through unchanged; executeQuery2 exposes a second flag on top of this
     * call.
     */
    public void executeQuery( boolean useCursor ) throws S6Exception {
        S6Exception e = new S6Exception();
        executeQuery_( getID(), useCursor, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    /**
     * Returns the native boolean unchanged, but only after confirming the error code is 0. A false
     * result is therefore distinct from a failure, which arrives as a thrown S6Exception.
     */
    public boolean firstRecord() throws S6Exception {
        S6Exception e = new S6Exception();
        boolean rc = firstRecord_( getID(), e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
        return rc;
    }

    public boolean nextRecord() throws S6Exception {
        S6Exception e = new S6Exception();
        boolean rc = nextRecord_( getID(), e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
        return rc;
    }

    /**
     * The returned string comes straight from native code with no null or empty check on the Java
     * side.
     */
    public String getFieldValue( String name ) throws S6Exception {
        S6Exception e = new S6Exception();
        String ret = getFieldValue_( getID(), name, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
        return ret;
    }

    /**
     * Sends name and value in that order. writeRecord is a separate native call that this method
     * does not invoke.
     */
    public void setFieldValue( String name, String value ) throws S6Exception {
        S6Exception e = new S6Exception();
        setFieldValue_( getID(), name, value, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    public void writeRecord() throws S6Exception {
        S6Exception e = new S6Exception();
        writeRecord_( getID(), e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    /**
     * Same check-then-return pattern as firstRecord.
     */
    public boolean lastRecord() throws S6Exception {
        S6Exception e = new S6Exception();
        boolean ret = lastRecord_( getID(), e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
        return ret;
    }

    public boolean previousRecord() throws S6Exception {
        S6Exception e = new S6Exception();
        boolean rc = previousRecord_( getID(), e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
        return rc;
    }

    /**
     * Passes name and value in that order; getSearchSpec reads back by name.
     */
    public void setSearchSpec( String name, String value ) throws S6Exception {
        S6Exception e = new S6Exception();
        setSearchSpec_( getID(), name, value, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    /**
     * Converts the boolean into the short the native call expects: before=true sends 1,
     * before=false sends the default 0.
     */
    public void newRecord( boolean before ) throws S6Exception {
        S6Exception e = new S6Exception();
        short dir = 0;
        if( before ) { dir = 1; }
        newRecord_( getID(), dir, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    public void deleteRecord() throws S6Exception {
        S6Exception e = new S6Exception();
        deleteRecord_( getID(), e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    /**
     * Returns the native string only when the error code is 0.
     */
    public String name() throws S6Exception {
        S6Exception e = new S6Exception();
        String ret = name_( getID(), e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
        return ret;
    }

    public void clearToQuery() throws S6Exception {
        S6Exception e = new S6Exception();
        clearToQuery_( getID(), e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    public void refineQuery() throws S6Exception {
        S6Exception e = new S6Exception();
        refineQuery_( getID(), e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    /**
     * Takes no field argument; activateField takes one name per call.
     */
    public void deactivateFields() throws S6Exception {
        S6Exception e = new S6Exception();
        deactivateFields_( getID(), e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    public void activateField( String name ) throws S6Exception {
        S6Exception e = new S6Exception();
        activateField_( getID(), name, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    /**
     * The short is returned exactly as native code gives it, with no range check or mapping in
     * Java.
     */
    public short getViewMode() throws S6Exception {
        S6Exception e = new S6Exception();
        short ret = getViewMode_( getID(), e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
        return ret;
    }

    /**
     * slot goes to native code unchanged, so any short value reaches it.
     */
    public void setViewMode( short slot ) throws S6Exception {
        S6Exception e = new S6Exception();
        setViewMode_( getID(), slot, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    public void pick() throws S6Exception {
        S6Exception e = new S6Exception();
        pick_( getID(), e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    /**
     * Like setViewMode, the short is forwarded without validation.
     */
    public void associate( short slot ) throws S6Exception {
        S6Exception e = new S6Exception();
        associate_( getID(), slot, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    public void setUserProperty( String name, String value ) throws S6Exception {
        S6Exception e = new S6Exception();
        setUserProperty_( getID(), name, value, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    public String getUserProperty( String name ) throws S6Exception {
        S6Exception e = new S6Exception();
        String ret = getUserProperty_( getID(), name, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
        return ret;
    }

    /**
     * The second flag becomes the third native argument, placed between useCursor and the
     * exception object.
     */
    public void executeQuery2( boolean useCursor, boolean rows ) throws S6Exception {
        S6Exception e = new S6Exception();
        executeQuery2_( getID(), useCursor, rows, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    /**
     * Mirrors getFieldValue but calls a separate native entry point, so the two may return
     * different text for the same field.
     */
    public String getFormattedFieldValue( String name ) throws S6Exception {
        S6Exception e = new S6Exception();
        String ret = getFormattedFieldValue_( getID(), name, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
        return ret;
    }

    public void setFormattedFieldValue( String name, String value ) throws S6Exception {
        S6Exception e = new S6Exception();
        setFormattedFieldValue_( getID(), name, value, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    public String getNamedSearch( String name ) throws S6Exception {
        S6Exception e = new S6Exception();
        String ret = getNamedSearch_( getID(), name, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
        return ret;
    }

    /**
     * Passes name then value as the second and third native arguments.
     */
    public void setNamedSearch( String name, String value ) throws S6Exception {
        S6Exception e = new S6Exception();
        setNamedSearch_( getID(), name, value, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    public String getSearchSpec( String name ) throws S6Exception {
        S6Exception e = new S6Exception();
        String ret = getSearchSpec_( getID(), name, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
        return ret;
    }

    /**
     * Takes no argument, unlike getSearchSpec, which looks up by name.
     */
    public String getSearchExpr() throws S6Exception {
        S6Exception e = new S6Exception();
        String ret = getSearchExpr_( getID(), e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
        return ret;
    }

    /**
     * The parameter is named name but is forwarded as the expression string.
     */
    public void setSearchExpr( String name )  throws S6Exception{
        S6Exception e = new S6Exception();
        setSearchExpr_( getID(), name, e );
        if( e.getErrorCode() != 0 ) {
            throw e;
         }
    }

    /**
     * Follows the same error check as the other void operations.
     */
    public void undoRecord() throws S6Exception {
        S6Exception e = new S6Exception();
        undoRecord_( getID(), e );
        if( e.getErrorCode() != 0 ) {
            throw e;
        }
    }

    /**
     * Runs on the garbage collector's finalizer thread at an unspecified time, if at all, and
     * releases this instance's handle. It does not call super.finalize(), so any cleanup in the
     * superclass's finalize is skipped.
     */
    protected void finalize() {
        destroy_( getID() );
    }

    /**
     * Static so the factory methods can release an ID for which no instance was ever successfully
     * built.
     */
    protected  static void destroy( String id ) {
        destroy_( id );
    }

    static {
        // Runs when the class is initialized, before any native method here can be called. If the
        // library cannot be found, an UnsatisfiedLinkError makes the class unusable.
        System.loadLibrary("iwsiebel");
    }

}
