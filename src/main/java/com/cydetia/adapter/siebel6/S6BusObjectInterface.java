package com.cydetia.adapter.siebel6;

/**
 * Abstraction over a Siebel business object, implemented either by native calls or by SOAP calls;
 * callers see only S6Exception on failure.
 */
public interface S6BusObjectInterface {
    /**
        Get the Business Object Name
     */
    public String name() throws S6Exception;

    /**
        Creates a new business component using the named business component.
    @param busComponentName name of business component defined in the
                business object of the calling BusObject.
    @return a new S6BusComponentInterfaceJNI or S6BusComponentInterfaceSOAP.
     */
    public S6BusComponentInterface getBusComponent(String busComponentName)
        throws S6Exception;
}
