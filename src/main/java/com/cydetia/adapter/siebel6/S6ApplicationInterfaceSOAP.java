/*
 * Implements the application interface by sending each call as a SOAP RPC to a remote service at
 * the URL given to the constructor. Construction parses the URL, creates one Apache SOAP Call that
 * is reused for instance requests, and sends an init request whose returned GUID becomes this
 * object's id. Each public method mirrors the JNI version: a private helper passes the URL, the
 * call, the target URI, the service name, a method name, the id and named parameters to
 * S6SOAPHandler, and a nonzero error code left in the S6Exception is thrown. Methods that yield
 * other objects wrap the returned GUID together with the server URL, and finalization sends a
 * destroy request for the id.
 */
package com.cydetia.adapter.siebel6;

import java.net.URL;

import org.apache.soap.rpc.Call;

public class S6ApplicationInterfaceSOAP extends S6COMClientObject implements S6ApplicationInterface
{
     /**
      * Target URI passed to every S6SOAPHandler call in this class, together with
      * SIEBEL_APPLICATION_SOAP as the service name.
      */
     private static final String    TARGET_URI = "urn:iWaySiebel6Service";
     private static final String    SIEBEL_APPLICATION_SOAP = "SiebelApplicationSoap";

     /**
      * Each APP constant is a remote method name, and the lower-case constants grouped with it
      * name that method's request parameters or result element.
      */
     private static final String    APPLOGIN = "AppLogin";
     private static final String    USERNAME = "username";
     private static final String    PASSWORD = "password";

     private static final String    APPGETBUSOBJECT = "AppGetBusObject";
     private static final String    BUSOBJECTNAME = "busobjectname";
     /**
      * Result element holding the GUID of an object the server creates. getBusObject_, getService_
      * and newPropertySet_ read it, and init_ uses the same string as a literal.
      */
     private static final String    OBJGUID = "objguid";

     private static final String    APPGETLASTERRTEXT = "AppGetLastErrText";
     private static final String    ERRTEXT = "errtext";
     /**
      * Shared as the result element by loginId_ and positionId_, just as NAME is shared by
      * loginName_ and positionName_.
      */
     private static final String    ID = "id";
     private static final String    APPLOGINID = "AppLoginId";
     private static final String    NAME = "name";
     private static final String    APPLOGINNAME = "AppLoginName";
     private static final String    APPPOSITIONID = "AppPositionId";
     private static final String    APPPOSITIONNAME = "AppPositionName";
     private static final String    APPCURRENCYCODE = "AppCurrencyCode";
     private static final String    CURRENCYCODE = "currencycode";

     /**
      * These two names serve as request parameters for both shared-global calls, and VARVALUE is
      * also the result element read by AppGetSharedGlobal.
      */
     private static final String    VARNAME = "varname";
     private static final String    VARVALUE = "varvalue";
     private static final String    APPGETSHAREDGLOBAL = "AppGetSharedGlobal";
     private static final String    APPSETSHAREDGLOBAL = "AppSetSharedGlobal";

     private static final String    APPTRACEON = "AppTraceOn";
     private static final String    FILENAME = "filename";
     private static final String    CATEGORY = "category";
     private static final String    SOURCE = "source";

     private static final String    TRACE = "trace";
     private static final String    APPTRACE = "AppTrace";
     private static final String    APPTRACEOFF = "AppTraceOff";

     private static final String    APPGETSERVICE = "AppGetService";
     private static final String    SERVICENAME = "servicename";

     private static final String    APPNEWPROPERTYSET = "AppNewPropertySet";

     private static final String    APPGETPROFILEATTR = "AppGetProfileAttr";
     private static final String    APPSETPROFILEATTR = "AppSetProfileAttr";
     private static final String    ATTRNAME = "attrname";
     private static final String    ATTRVALUE = "attrvalue";

     private static final String    APPINIT = "AppInit";
     private static final String    APPDESTROY = "AppDestroy";

    /**
     * This one Call is created in the constructor and used by every instance request; the static
     * destroy_ builds its own instead.
     */
    Call    call;
    URL     url;

// Implementation
    public S6ServiceInterface getService(
        String serviceName)
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        String      sid = getService_(serviceName, se);
        if (se.getErrorCode() != 0)
            throw (se);

        S6ServiceInterfaceSOAP obj = null;
        try
        {
            // The wrapper gets the server URL as a string plus the returned GUID, so it addresses
            // the same endpoint under its own id.
            obj = new S6ServiceInterfaceSOAP(url.toString(), sid);
        }
        catch (Exception e)
        {
            // Asks the server to drop the object whose GUID was just returned, since no wrapper
            // will own it.
            S6ServiceInterfaceSOAP.destroy(url.toString(), sid);
            throw (se);
        }
        return((S6ServiceInterface)obj);
    }

    public S6PropertySetInterface newPropertySet()
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        String      sid = newPropertySet_(se);
        if (se.getErrorCode() != 0)
            throw (se);

        S6PropertySetInterfaceSOAP obj = null;
        try
        {
            // Same wrap-or-destroy order as getService, applied to a new property set's GUID.
            obj = new S6PropertySetInterfaceSOAP(url.toString(), sid);
        }
        catch (Exception e)
        {
            S6PropertySetInterfaceSOAP.destroy(url.toString(), sid);
            throw (se);
        }
        return((S6PropertySetInterface)obj);
    }

    public S6BusObjectInterface getBusObject(
        String BusObjectName)
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        String      sid = getBusObject_(BusObjectName, se);
        if (se.getErrorCode() != 0)
            throw (se);

        S6BusObjectInterfaceSOAP obj = null;
        try
        {
            obj = new S6BusObjectInterfaceSOAP(url.toString(), sid);
        }
        catch (Exception e)
        {
            S6BusObjectInterfaceSOAP.destroy(url.toString(), sid);
            throw (se);
        }
        return((S6BusObjectInterface)obj);
    }

    public void loadObjects(
        String Configuration)
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        // The helper sends nothing, so on this transport the configuration argument has no effect
        // and the error code stays zero.
        loadObjects_(Configuration, se);
        if (se.getErrorCode() != 0)
            throw (se);
    }

    public void login(
        String UserName, 
        String Password)
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        login_(UserName, Password, se);
        if (se.getErrorCode() != 0)
            throw (se);
    }

    public String getLastErrText()
    {
        // No S6Exception is handed to the handler, and this method declares none.
        return (getLastErrText_());
    }

    public String loginId()
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        String        s = loginId_(se);
        if (se.getErrorCode() != 0)
            throw (se);
        return(s);
    }

    public String loginName()
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        String        s = loginName_(se);
        if (se.getErrorCode() != 0)
            throw (se);
        return(s);
    }

    public String positionId()
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        String        s = positionId_(se);
        if (se.getErrorCode() != 0)
            throw (se);
        return(s);
    }

    public String positionName()
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        String        s = positionName_(se);
        if (se.getErrorCode() != 0)
            throw (se);
        return(s);
    }

    public String currencyCode()
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        String        s = currencyCode_(se);
        if (se.getErrorCode() != 0)
            throw (se);
        return(s);
    }

    public String getSharedGlobal(
        String varName)
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        String        s = getSharedGlobal_(varName, se);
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
        setSharedGlobal_(fileName, Value, se);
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
        traceOn_(fileName, Category, Source, se);
        if (se.getErrorCode() != 0)
            throw (se);
    }

    public void traceOff()
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        traceOff_(se);
        if (se.getErrorCode() != 0)
            throw (se);
    }

    public void trace(
        String Message)
            throws S6Exception
    {
        S6Exception se = new S6Exception();
        trace_(Message, se);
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
        String        s = getProfileAttr_(name, se);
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
        setProfileAttr_(name, value, se);
        if (se.getErrorCode() != 0)
            throw (se);
    }

    protected void finalize()
    {
        // Uses the static destroy_ with the stored URL, which makes its own Call instead of using
        // the instance one.
        destroy_(url, getID());
    }

// SOAP calls
    private final void loadObjects_(String Configuration, S6Exception se)
    {
        // No-op for the SOAP transport
    }

    private final void login_(String UserName, String Password, S6Exception se)
    {
        // Handler names follow the argument shapes used in this class. voidcall returns nothing
        // and stringcall returns a string, with one Str for each name/value pair and Ex when an
        // S6Exception is passed. stringcall variants take the result element name last.
        S6SOAPHandler.voidcallStrStrEx(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPLOGIN,
            getID(), USERNAME, UserName, PASSWORD, Password, se);
    }

    private final String getBusObject_(String BusObjectName, S6Exception se)
    {
        // Returns the OBJGUID element of the reply, which getBusObject then passes to
        // S6BusObjectInterfaceSOAP as its id.
        return S6SOAPHandler.stringcallStrEx(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPGETBUSOBJECT,
            getID(), BUSOBJECTNAME, BusObjectName, se, OBJGUID);
    }

    private final String getLastErrText_()
    {
        return S6SOAPHandler.stringcallvoid(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPGETLASTERRTEXT,
            getID(), ERRTEXT);
    }

    private final String loginId_(S6Exception se)
    {
        // Reads the ID element, the same element name that positionId_ reads from a different
        // remote method.
        return S6SOAPHandler.stringcallEx(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPLOGINID,
            getID(), se, ID);
    }

    private final String loginName_(S6Exception se)
    {
        return S6SOAPHandler.stringcallEx(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPLOGINNAME,
            getID(), se, NAME);
    }

    private final String positionId_(S6Exception se)
    {
        return S6SOAPHandler.stringcallEx(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPPOSITIONID,
            getID(), se, ID);
    }

    private final String positionName_(S6Exception se)
    {
        return S6SOAPHandler.stringcallEx(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPPOSITIONNAME,
            getID(), se, NAME);
    }

    private final String currencyCode_(S6Exception se)
    {
        return S6SOAPHandler.stringcallEx(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPCURRENCYCODE,
            getID(), se, CURRENCYCODE);
    }

    private final String getSharedGlobal_(String varName, S6Exception se)
    {
        return S6SOAPHandler.stringcallStrEx(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPGETSHAREDGLOBAL,
            getID(), VARNAME, varName, se, VARVALUE);
    }

    /**
     * The public method calls this parameter fileName, but here it is sent under VARNAME as the
     * shared global's name, with Value under VARVALUE.
     */
    private final void setSharedGlobal_(String varName, String Value, S6Exception se)
    {
        S6SOAPHandler.voidcallStrStrEx(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPSETSHAREDGLOBAL,
            getID(), VARNAME, varName, VARVALUE, Value, se);
    }

    private final void traceOn_(String fileName, String Category, String Source, S6Exception se)
    {
        // Three name/value pairs are sent, in the order file name, category, source.
        S6SOAPHandler.voidcallStrStrStrEx(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPTRACEON,
            getID(), FILENAME, fileName, CATEGORY, Category, SOURCE, Source, se);
    }

    private final void traceOff_(S6Exception se)
    {
        S6SOAPHandler.voidcallEx(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPTRACEOFF,
            getID(), se);
    }

    private final void trace_(String Message, S6Exception se)
    {
        // The message is sent under the parameter name TRACE.
        S6SOAPHandler.voidcallStrEx(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPTRACE,
            getID(), TRACE, Message, se);
    }

    private final String getService_(String serviceName, S6Exception se)
    {
        return S6SOAPHandler.stringcallStrEx(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPGETSERVICE,
            getID(), SERVICENAME, serviceName, se, OBJGUID);
    }

    private final String newPropertySet_(S6Exception se)
    {
        return S6SOAPHandler.stringcallEx(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPNEWPROPERTYSET,
            getID(), se, OBJGUID);
    }

    private final String getProfileAttr_(String name, S6Exception se)
    {
        return S6SOAPHandler.stringcallStrEx(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPGETPROFILEATTR,
            getID(), ATTRNAME, name, se, ATTRVALUE);
    }

    private final void setProfileAttr_(String name, String value, S6Exception se)
    {
        S6SOAPHandler.voidcallStrStrEx(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPSETPROFILEATTR,
            getID(), ATTRNAME, name, ATTRVALUE, value, se);
    }

    private static final void destroy_(URL url, String id)
    {
        // Because this method is static it cannot reach the instance Call, so it makes one for
        // this single request.
        Call    call = new Call();

        S6SOAPHandler.voidcall(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPDESTROY, id);
    }

    private final String init_()
    {
        // Sends null as the id because no object exists yet. The reply's objguid element becomes
        // this object's id.
        return S6SOAPHandler.stringcallvoid(url, call, TARGET_URI, SIEBEL_APPLICATION_SOAP, APPINIT,
            null, "objguid");
    }

    private final void this_()
    {
        // Clears both fields before the constructor assigns them.
        call = null;
        url = null;
    }

    public S6ApplicationInterfaceSOAP(String server)
    {
        this_();
        try
        {
            url = new URL(server);
            call = new Call();
        }
        catch (Exception e)
        {
        }
        // Runs after url and call are assigned, because init_ sends its request through them. The
        // GUID it returns is stored as the id that every later request sends.
        setID(init_());
    }
}
