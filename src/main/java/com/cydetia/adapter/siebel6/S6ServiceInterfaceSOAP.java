/*
 * Exposes a remote service interface over SOAP. Each public method creates a fresh S6Exception and
 * passes it to a private helper. The helper hands S6SOAPHandler the stored URL and Call, the fixed
 * target URI and service name, an operation name, this object's ID and named string arguments. The
 * public method then throws the exception if its error code is nonzero. The URL and Call are built
 * once in the constructor and shared by every instance call. Destruction uses a static helper that
 * builds its own URL and Call, so it needs only a resource string and an ID.
 */
package com.cydetia.adapter.siebel6;

import java.net.URL;

import org.apache.soap.rpc.Call;

/**
 * The class representing Service Interface obtained through SOAP connection
 * @see S6ServiceInterface    
 */
public class S6ServiceInterfaceSOAP extends S6COMClientObject implements S6ServiceInterface {

    /**
     * Namespace URI passed with SIEBEL_SERVICE_SOAP on every handler call in this class,
     * destruction included.
     */
    private final static String TARGET_URI = "urn:iWaySiebel6Service";

    private final static String SIEBEL_SERVICE_SOAP = "SiebelServiceSoap";

    // SOAP Methods

    private final static String SVCNAME = "SvcName";

    /**
     * Like SVCNAME, these operation names are each passed by exactly one helper; SVCDESTROY is
     * used only by destroyEx.
     */
    private final static String SVCGETPROPERTY = "SvcGetProperty";

    private final static String SVCSETPROPERTY = "SvcSetProperty";

    private final static String SVCPROPERTYEXISTS = "SvcPropertyExists";

    private final static String SVCREMOVEPROPERTY = "SvcRemoveProperty";

    private final static String SVCGETFIRSTPROPERTY = "SvcGetFirstProperty";

    private final static String SVCGETNEXTPROPERTY = "SvcGetNextProperty";

    private final static String SVCINVOKEMETHOD = "SvcInvokeMethod";

    private final static String SVCDESTROY = "SvcDestroy";

    /**
     * Passed after the exception in nameEx, the slot where getPropertyEx passes PROPVALUE and the
     * property iterators pass PROPNAME.
     */
    private final static String NAME = "name";

    /**
     * Serves both as the argument label for a property name and as the reply name read by
     * getFirstPropertyEx and getNextPropertyEx.
     */
    private final static String PROPNAME = "propname";

    private final static String PROPVALUE = "propvalue";

    /**
     * Reply name for the boolean returned by propertyExistsEx.
     */
    private final static String RESULTFLAG = "resultflag";

    private final static String METHOD = "method";

    /**
     * PROPIN and PROPOUT label the IDs of the input and output property sets in invokeMethodEx;
     * their contents are not sent.
     */
    private final static String PROPIN = "propin";

    private final static String PROPOUT = "propout";

    /**
     * Left null when the constructor cannot parse its resource string.
     */
    private URL url;

    /**
     * Created in the constructor and reused for every request on this instance.
     */
    private Call call;

    /**
     * Every public instance method uses this pattern: the helper records failure in se instead of
     * throwing, a nonzero error code makes the method throw that same object, and code 0 returns
     * the result.
     */
    public String name() throws S6Exception {
        String result;
        S6Exception se = new S6Exception();
        result = nameEx(se);
        if (se.getErrorCode() != 0) throw se;

        return result;
    }

    public String getProperty(String propName) throws S6Exception {
        String result;
        S6Exception se = new S6Exception();        
        result = getPropertyEx(propName, se);
        if (se.getErrorCode() != 0) throw se;

        return result;
    }

    public void setProperty(String propName, String propValue) throws S6Exception {
        S6Exception se = new S6Exception();        
        setPropertyEx(propName, propValue, se);
        if (se.getErrorCode() != 0) throw se;
    }

    public boolean propertyExists(String propName) throws S6Exception {
        boolean exists;
        S6Exception se = new S6Exception();        
        exists = propertyExistsEx(propName, se);
        if (se.getErrorCode() != 0) throw se;

        return exists;
    }

    public void removeProperty(String propName) throws S6Exception {
        S6Exception se = new S6Exception();        
        removePropertyEx(propName, se);
        if (se.getErrorCode() != 0) throw se;
    }

    /**
     * Only the object ID is sent, with no cursor, so any iteration position between
     * getFirstProperty and getNextProperty is kept by the remote side; start with
     * getFirstProperty.
     */
    public String getFirstProperty() throws S6Exception {
        String result;
        S6Exception se = new S6Exception();
        result = getFirstPropertyEx(se);
        if (se.getErrorCode() != 0) throw se;

        return result;
    }

    public String getNextProperty() throws S6Exception {
        String result;
        S6Exception se = new S6Exception();
        result = getNextPropertyEx(se);
        if (se.getErrorCode() != 0) throw se;

        return result;
    }

    /**
     * Both property sets must be S6COMClientObject instances, because invokeMethodEx casts them to
     * read their IDs; anything else fails with ClassCastException.
     */
    public void invokeMethod(String method,
                                   S6PropertySetInterface inputs,
                                   S6PropertySetInterface outputs) 
										throws S6Exception {
        S6Exception se = new S6Exception();
        invokeMethodEx(method, inputs, outputs, se);
        if (se.getErrorCode() != 0) throw se;
    }

    /**
     * Lets a caller release a remote object knowing only its resource string and ID, without an
     * instance; failures are swallowed by destroyEx.
     */
    protected static void destroy(String resource, String id) {
        destroyEx(resource, id);
    }

    /**
     * Releases the remote object identified by this instance's URL and ID when the instance is
     * garbage collected.
     */
    protected void finalize() {
        destroyEx(url.toString(), getID());
    }

    private final String nameEx(S6Exception se) {
        return S6SOAPHandler.stringcallEx(
                                          url, 
                                          call,
                                          TARGET_URI,
                                          SIEBEL_SERVICE_SOAP,
                                          SVCNAME,
                                          getID(),
                                          se,
                                          NAME);
    }

    private final String getPropertyEx(String propName, S6Exception se) {
        return S6SOAPHandler.stringcallStrEx(
                                             url,
                                             call,
                                             TARGET_URI,
                                             SIEBEL_SERVICE_SOAP,
                                             SVCGETPROPERTY,
                                             getID(),
                                             PROPNAME,
                                             propName,
                                             se,
                                             PROPVALUE);
    }

    private final void setPropertyEx(String propName, String propValue, S6Exception se) {
        S6SOAPHandler.voidcallStrStrEx(
                                       url, 
                                       call,
                                       TARGET_URI,
                                       SIEBEL_SERVICE_SOAP,
                                       SVCSETPROPERTY,
                                       getID(),
                                       PROPNAME,
                                       propName, 
                                       PROPVALUE,
                                       propValue,
                                       se);
    }

    private final boolean propertyExistsEx(String propName, S6Exception se) {
        Boolean exists;
        exists = S6SOAPHandler.boolcallStrEx(
                                             url,
                                             call,
                                             TARGET_URI,
                                             SIEBEL_SERVICE_SOAP,
                                             SVCPROPERTYEXISTS,
                                             getID(),
                                             PROPNAME,
                                             propName,
                                             se,
                                             RESULTFLAG);
        // Unboxed directly, so this relies on the handler returning a non-null Boolean.
        return exists.booleanValue();
    }

    private final void removePropertyEx(String propName, S6Exception se) {
        S6SOAPHandler.voidcallStrEx(
                                    url,
                                    call,
                                    TARGET_URI,
                                    SIEBEL_SERVICE_SOAP,
                                    SVCREMOVEPROPERTY,
                                    getID(),
                                    PROPNAME,
                                    propName,
                                    se);
    }

    /**
     * Differs from getNextPropertyEx only in the operation name sent.
     */
    private final String getFirstPropertyEx(S6Exception se) {
        return S6SOAPHandler.stringcallEx(
                                          url,
                                          call,
                                          TARGET_URI,
                                          SIEBEL_SERVICE_SOAP,
                                          SVCGETFIRSTPROPERTY,
                                          getID(),
                                          se,
                                          PROPNAME);
    }

    private final String getNextPropertyEx(S6Exception se) {
        return S6SOAPHandler.stringcallEx(
                                          url,
                                          call,
                                          TARGET_URI,
                                          SIEBEL_SERVICE_SOAP,
                                          SVCGETNEXTPROPERTY,
                                          getID(),
                                          se,
                                          PROPNAME);
    }

    private final void invokeMethodEx(String method,
                                      S6PropertySetInterface inputs,
                                      S6PropertySetInterface outputs,
                                      S6Exception se) {
        String propin, propout;
        // Only the IDs of the two property sets go over the wire, so the remote side refers to
        // them by ID.
        propin = ((S6COMClientObject)inputs).getID();
        propout = ((S6COMClientObject)outputs).getID();
        S6SOAPHandler.voidcallStrStrStrEx(
                                          url, 
                                          call,
                                          TARGET_URI,
                                          SIEBEL_SERVICE_SOAP,
                                          SVCINVOKEMETHOD,
                                          getID(),
                                          METHOD,
                                          method,
                                          PROPIN,
                                          propin,
                                          PROPOUT,
                                          propout,
                                          se);
    }

    /**
     * Builds a new URL and Call instead of using instance fields, so it can serve the static
     * destroy. Any exception, including a malformed resource string, is ignored, so destruction
     * never throws.
     */
    private final static void destroyEx(String resource, String id) {
        try {
            URL url = new URL(resource);
            Call call = new Call();

            S6SOAPHandler.voidcall(
                                   url, 
                                   call,
                                   TARGET_URI,
                                   SIEBEL_SERVICE_SOAP,
                                   SVCDESTROY,
                                   id);
        }
        catch (Exception e) {
            // ignore
        }
    }

    private final void resetFields() {
        url = null;

        call = null;
    }

    /**
     * If the resource string is malformed, new URL throws before call is assigned, so both fields
     * stay null from resetFields. The ID is still set.
     */
    protected S6ServiceInterfaceSOAP(String resource, String id) {
        resetFields();

        try {
            url = new URL(resource);
            call = new Call();
        }
        catch (Exception e) { 
            // ignore
        }

        setID(id);
    }
}
