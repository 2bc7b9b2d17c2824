package com.cydetia.adapter.siebel6;

/**
 * Contract shared by the JNI and SOAP transports. Every method but getLastErrText reports failure
 * as S6Exception, so callers can switch transports without changing error handling.
 */
public interface S6ApplicationInterface
{
    public S6ServiceInterface getService(String serviceName) throws S6Exception;

    public S6PropertySetInterface newPropertySet() throws S6Exception;

    public S6BusObjectInterface getBusObject(String BusObjectName) throws S6Exception;

    public void loadObjects(String Configuration) throws S6Exception;

    public void login(String UserName, String Password) throws S6Exception;

    public String loginId() throws S6Exception;

    public String loginName() throws S6Exception;

    public String positionId() throws S6Exception;

    public String positionName() throws S6Exception;

    public String currencyCode() throws S6Exception;

    public String getSharedGlobal(String varName) throws S6Exception;

    /**
     * fileName is the variable name, as in getSharedGlobal.
     */
    public void setSharedGlobal(String fileName, String Value) throws S6Exception;

    public void traceOn(String fileName, String Category, String Source) throws S6Exception;

    public void traceOff() throws S6Exception;

    public void trace(String Message) throws S6Exception;

    /**
     * Return the value for a property name.
     * @param name of the property.
     * @return the value of the named property.
     * @throws S6Exception
     */
    public String getProfileAttr(String name) throws S6Exception;

    /**
     * Sets the value of a property.
     * @param name  of the property.
     * @param value to set.
     * @throws S6Exception
     */
    public void setProfileAttr(String name, String value) throws S6Exception;

    /**
     * @return the last error message
     */
    public String getLastErrText();
}
