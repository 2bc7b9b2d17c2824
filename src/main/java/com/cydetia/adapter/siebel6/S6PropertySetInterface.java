package com.cydetia.adapter.siebel6;

/**
 * Hierarchical property set: typed value, named string properties and indexed child sets, with JNI
 * and SOAP implementations.
 */
public interface S6PropertySetInterface {
    /**
        Get the object type represented by this PropertySet
     */
    public String getType() throws S6Exception;

    /**
        Set the object's type
     */
    public void setType(String type) throws S6Exception;

    /**
        Get the value represented by this PropertySet
     */
    public String getValue() throws S6Exception;

    /**
        Set the object's value
     */
    public void setValue(String value) throws S6Exception;

    /**
        Get a String-formatted property with the specified name
    */
    public String getProperty(String name) throws S6Exception;

    /**
        Set the property to the specified property
     */
    public void setProperty(String name, String value) throws S6Exception;

    /**
        Determines whether a property with the given name
        exists
     */
    public boolean propertyExists(String name) throws S6Exception;

    /**
        Removes the property with the given name.
     */
    public void removeProperty(String name) throws S6Exception;

    /**
        Get the first property as a
        String.  Check that the string is not NULL to determine if
        the enumeration is still valid.
     */
    public String getFirstProperty()
    	throws S6Exception;

    /**
        Get the next property as a
        String.  Check that the string is not NULL to determine if
        the enumeration is still valid.
     */
    public String getNextProperty()
    	throws S6Exception;

    /**
        Add a new child PropertySet to this hierarchichal
        object.
     */
    public long addChild(S6PropertySetInterface child)
    	throws S6Exception;

    /**
        Get the child
        PropertySet specified by the index.
     */
     public S6PropertySetInterface getChild(long viaindex)
     	throws S6Exception;

    /**
        Number of child PropertySet in this hierarchical object
     */
    public long getChildCount()
    	throws S6Exception;

    /**
        Inserts the specified child PropertySet into this
        hierarchical object.  The item previously at the
        specified position and afer is shifted right.
     */
    public void insertChildAt(S6PropertySetInterface child, long viaindex)
    	throws S6Exception;

    /**
        Removes the child PropertySet object from the
        specified position in this hierarchical object.
     */
    public void removeChild(long viaindex)
    	throws S6Exception;

    /**
        Get a copy of this PropertySet
     */
    public S6PropertySetInterface copy()
    	throws S6Exception;

    /**
        Reset this property set so that it can be reused; old data
        structures are freed.
     */
     public void reset()
     	throws S6Exception;

}
