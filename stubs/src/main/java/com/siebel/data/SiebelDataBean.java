/*
 * Stand-in for the Siebel Java Data Bean's session: logs in to an enterprise of the in-memory
 * SiebelModel and gives its business objects and services.
 */
package com.siebel.data;

public class SiebelDataBean {
    private SiebelModel.Enterprise enterprise;

    public boolean login(String conn, String user, String password) throws SiebelException {
        return login(conn, user, password, "enu");
    }

    public boolean login(String conn, String user, String password, String language) throws SiebelException {
        enterprise = null;
        String name = SiebelModel.enterpriseName(conn);
        // Checks the stubs.siebel.users list instead of a Siebel server's logins.
        SiebelModel.checkAccount(user, password);
        enterprise = SiebelModel.enterprise(name);
        return true;
    }

    public boolean logoff() throws SiebelException {
        enterprise = null;
        return true;
    }

    public SiebelBusObject getBusObject(String name) throws SiebelException {
        return new SiebelBusObject(session(), name);
    }

    public SiebelService getService(String name) throws SiebelException {
        session();
        if (SiebelModel.method(name, null) == null)
            throw new SiebelException(1, SiebelModel.ERR_NOT_FOUND, "Business service [" + name + "] is not defined");
        return new SiebelService(name);
    }

    private SiebelModel.Enterprise session() throws SiebelException {
        if (enterprise == null)
            throw new SiebelException(1, SiebelModel.ERR_LOGIN, "Not logged in");
        return enterprise;
    }
}
