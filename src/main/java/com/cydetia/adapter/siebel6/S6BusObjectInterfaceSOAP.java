/*
 * Gives the same business object contract as the JNI class, but each operation is a SOAP call made
 * through S6SOAPHandler. The calls use the endpoint URL and Apache SOAP Call built in the
 * constructor, and the object's ID serves as the remote handle. Public methods pass in a fresh
 * S6Exception for the handler to fill, and throw it when its code is not SUCCESS. getBusComponent
 * gives the new component wrapper the same endpoint string. finalize and the static destroy send a
 * BoDestroy request for an ID.
 */
package com.cydetia.adapter.siebel6;

import java.net.URL;

import org.apache.soap.rpc.Call;

public class S6BusObjectInterfaceSOAP extends S6COMClientObject implements S6BusObjectInterface
{
    /**
     * The endpoint and call object are shared by every instance call; they are set only in the
     * constructor.
     */
    private URL url;
    private Call call;

    private static final String TARGET_URI        = "urn:iWaySiebel6Service";
    private static final String SIEBEL_BUSOBJ_SOAP = "SiebelBusinessObjectSoap";

    private static final String BONAME            = "BoName";
    private static final String BOGETBUSCOMPONENT = "BoGetBusComponent";

    private static final String BODESTROY         = "BoDestroy";

    private static final String NAME              = "name";
    private static final String BUSCOMPNAME       = "buscompname";
    private static final String OBJGUID           = "objguid";

    private final String name_(S6Exception se)
    {
        return S6SOAPHandler.stringcallEx(url, call, TARGET_URI, SIEBEL_BUSOBJ_SOAP, BONAME, getID(),  se, NAME);

    }

    private final String getBusComponent_(String name, S6Exception se)
    {
        return S6SOAPHandler.stringcallStrEx(url, call, TARGET_URI, SIEBEL_BUSOBJ_SOAP, BOGETBUSCOMPONENT, getID(), BUSCOMPNAME, name, se, OBJGUID);
    }

    /**
     * Builds its own URL and Call so it can run from the static destroy without an instance. Any
     * Exception, such as a malformed URL or a failed request, is caught and dropped, so no
     * Exception leaves cleanup.
     */
    private static final void destroy_(String artificialURL, String id)
    {
    	try {
	    	URL url = new URL(artificialURL);
	        Call call = new Call();
			S6SOAPHandler.voidcall(url, call, TARGET_URI, SIEBEL_BUSOBJ_SOAP, BODESTROY, id);
    	} catch (Exception ex){

    	}
    }

    /**
     * If possible, do a cleanup of this object when
     * garbage collection kicks in.
     */
    protected void finalize() {
        destroy_(url.toString(), getID());
    }

    protected static void destroy(String artificialURL, String id) {
        destroy_(artificialURL, id);
    }

    public String name() throws S6Exception {
        S6Exception se = new S6Exception();
        String value = name_(se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
        {
            throw se;
        }
        return value;
    }

    public S6BusComponentInterface getBusComponent(String name)
        throws S6Exception {
        S6Exception se = new S6Exception();
        String busCompId = getBusComponent_(name, se);
        if (se.getErrorCode() != S6Exception.SUCCESS)
        {
            throw se;
        }
        S6BusComponentInterfaceSOAP tmp = null;
        try
        {
        	// The component is given this object's endpoint string, so both talk to the same
        	// service.
        	tmp = new S6BusComponentInterfaceSOAP(url.toString(), busCompId);
        }
        catch (Exception e)
        {
        	// clean up the remote instance
        	S6BusComponentInterfaceSOAP.destroy(url.toString(), busCompId);
        	// throw the lower level exception
        	throw se;
        }
        return tmp;
    }

    private final void this_() {
    	url = null;
    	call = null;
    }

    /**
     * this_ clears url and call first. If building the URL or Call throws, the exception is
     * caught, both fields stay null, and the ID is still set.
     */
    protected S6BusObjectInterfaceSOAP(String artificialURL, String busobjId) {
    	this_();
    	try
    	{
            url = new URL(artificialURL);
            call = new Call();
    	}
    	catch (Exception ex)
    	{
    	}

        setID(busobjId);
    }
}
