/*
 * Stand-in for the Siebel Java Data Bean's business service: runs the methods SiebelModel
 * declares.
 */
package com.siebel.data;

public class SiebelService {
    private String name;

    SiebelService(String name) {
        this.name = name;
    }

    public boolean invokeMethod(String method, SiebelPropertySet in, SiebelPropertySet out) throws SiebelException {
        SiebelModel.invoke(name, method, in, out);
        return true;
    }

    /**
     * Does nothing in this stub, unlike Siebel's, which releases the service.
     */
    public void release() {
    }
}
