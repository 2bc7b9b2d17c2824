/*
 * A thin wrapper that forwards every call to an S6PropertySetInterface, so callers use one type
 * whatever implementation is behind it. Calls that yield another property set, getChild and copy,
 * wrap the returned interface in a new S6PropertySet. Calls that take one, addChild and
 * insertChildAt, unwrap it with getPsetInterface. Errors from the implementation pass through
 * unchanged as S6Exception.
 */
package com.cydetia.adapter.siebel6;

public class S6PropertySet {
    private S6PropertySetInterface pset;

    public S6PropertySetInterface getPsetInterface()
    {
        return pset;
    }

    public S6PropertySet getChild(long viaindex) throws S6Exception {
        return new S6PropertySet(pset.getChild(viaindex));
    }

    public S6PropertySet copy() throws S6Exception {
        return new S6PropertySet(pset.copy());
    }

    public String getType() throws S6Exception {
        return pset.getType();
    }

    public void setType(String type) throws S6Exception {
        pset.setType(type);
    }

    public String getValue() throws S6Exception {
        return pset.getValue();
    }

    public void setValue(String value) throws S6Exception {
        pset.setValue(value);
    }

    public String getProperty(String name) throws S6Exception {
        return pset.getProperty(name);
    }

    public void setProperty(String name, String value) throws S6Exception {
        pset.setProperty(name,value);
    }

    public boolean propertyExists(String name) throws S6Exception {
        return pset.propertyExists(name);
    }

    public void removeProperty(String name) throws S6Exception {
        pset.removeProperty(name);
    }

    /**
     * Starts the enumeration that getNextProperty continues on the same underlying object; the
     * interface says a null result means the enumeration has ended.
     */
    public String getFirstProperty()
        throws S6Exception {
        return pset.getFirstProperty();
    }

    public String getNextProperty()
        throws S6Exception {
        return pset.getNextProperty();
    }

    public long addChild(S6PropertySet child) throws S6Exception {
        return pset.addChild(child.getPsetInterface());
    }

    public long getChildCount() throws S6Exception {
        return pset.getChildCount();
    }

    public void insertChildAt(S6PropertySet child, long viaindex)
        throws S6Exception {
        pset.insertChildAt(child.getPsetInterface(), viaindex);
    }

    public void removeChild(long viaindex) throws S6Exception {
    	pset.removeChild(viaindex);
    }

    public void reset() throws S6Exception {
        pset.reset();
    }

    private final void this_() {
    	pset = null;
    }

    /**
     * The interface is stored as given. A null argument is accepted here, and the first forwarded
     * call then fails with a NullPointerException.
     */
    protected S6PropertySet(S6PropertySetInterface psetInterface) {
    	this_();
        this.pset = psetInterface;
    }
}
