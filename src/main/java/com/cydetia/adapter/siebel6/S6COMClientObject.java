package com.cydetia.adapter.siebel6;

/**
    This class internalizes the fact that all of the interface classes that implement
    the S6*Interface interfaces must generate a unique ID to be mapped onto a COM interface
    inside of the Siebel DLL to permit passing a reference from one interface class to another.
 */

public abstract class S6COMClientObject {

    /**
     * Null until setID is called; all native and SOAP calls pass this value as the object key.
     */
    private String myUniqueId;

    /**
        The public functions needs to know how to interrogate this id but no one else does.
     */
    public String getID() {
		return myUniqueId;
    }

    /**
     * Public so wrappers can be handed IDs returned by native or remote calls; the ID is not
     * checked for uniqueness here.
     */
    public void setID(String id) {
		myUniqueId = id;
    }

    protected S6COMClientObject() {
    }

}
