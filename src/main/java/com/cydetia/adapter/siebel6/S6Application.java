/*
 * Gives callers one application object over an S6ApplicationInterface supplied at construction,
 * which may be the JNI or the SOAP implementation. Factory calls wrap each handle the interface
 * returns in its S6 wrapper: a service, a property set or a business object. Session, login,
 * trace, shared-global and profile calls forward their arguments and results unchanged, and any
 * S6Exception propagates to the caller.
 */
package com.cydetia.adapter.siebel6;

public class S6Application
{
    /**
     * Set by the constructor. If the constructor is given null, every call that forwards through
     * this field throws NullPointerException.
     */
    private S6ApplicationInterface    app;

    public S6Service getService(String serviceName) throws S6Exception
    {
        return (new S6Service(app.getService(serviceName)));
    }

    public S6PropertySet newPropertySet() throws S6Exception
    {
        return (new S6PropertySet(app.newPropertySet()));
    }

    public S6BusObject getBusObject(String BusObjectName) throws S6Exception
    {
        return (new S6BusObject(app.getBusObject(BusObjectName)));
    }

    /**
     * Does not touch the application interface, because the component comes from the given
     * business object. busObject must therefore be non-null and obtained earlier, for example from
     * getBusObject.
     */
    public S6BusComponent getBusComponent(S6BusObject busObject, String busComponentName)
        throws S6Exception
    {
        return (new S6BusComponent(busObject.getBusComponent(busComponentName)));
    }

    public void loadObjects(String Configuration) throws S6Exception { app.loadObjects(Configuration); }

    public void login(String UserName, String Password) throws S6Exception { app.login(UserName, Password); }

    public String loginId() throws S6Exception { return (app.loginId()); }

    public String loginName() throws S6Exception { return (app.loginName()); }

    public String positionId() throws S6Exception { return (app.positionId()); }

    public String positionName() throws S6Exception { return (app.positionName()); }

    public String currencyCode() throws S6Exception { return (app.currencyCode()); }

    public String getSharedGlobal(String varName) throws S6Exception
    {
        return (app.getSharedGlobal(varName));
    }

    /**
     * The first argument is forwarded unchanged as the shared global's name. The SOAP
     * implementation sends it under its variable-name parameter.
     */
    public void setSharedGlobal(String fileName, String Value) throws S6Exception
    {
        app.setSharedGlobal(fileName, Value);
    }

    public void traceOn(String fileName, String Category, String Source) throws S6Exception
    {
        app.traceOn(fileName, Category, Source);
    }

    public void traceOff() throws S6Exception { app.traceOff(); }

    public void trace(String Message) throws S6Exception { app.trace(Message); }

    /**
     * Return the value for a property name.
     * @param name of the property.
     * @return the value of the named property.
     * @throws S6Exception
     */
    public String getProfileAttr(String name) throws S6Exception { return(app.getProfileAttr(name)); }

    /**
     * Sets the value of a property.
     * @param name  of the property.
     * @param value to set.
     * @throws S6Exception
     */
    public void setProfileAttr(String name, String value) throws S6Exception { app.setProfileAttr(name, value); }

    /**
     * @return the last error message
     */
    public String getLastErrText() { return (app.getLastErrText()); }

    // Privates
    private final void this_()
    {
        app = null;
    }

    public S6Application(S6ApplicationInterface appInterface)
    {
        // Resets the field first, so the assignment that follows is the value the object keeps.
        this_();
        app = appInterface;
    }
}
