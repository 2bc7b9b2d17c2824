/*
 * Stand-in for the Siebel Java Data Bean's business object: gives the components it holds.
 */
package com.siebel.data;

import java.util.List;

public class SiebelBusObject {
    private SiebelModel.Enterprise enterprise;
    private String name;
    private List components;

    SiebelBusObject(SiebelModel.Enterprise enterprise, String name) throws SiebelException {
        this.enterprise = enterprise;
        this.name = name;
        this.components = enterprise.components(name);
    }

    public String name() {
        return name;
    }

    public SiebelBusComp getBusComp(String bcName) throws SiebelException {
        if (!components.contains(bcName))
            throw new SiebelException(1, SiebelModel.ERR_NOT_FOUND, "Business component [" + bcName
                    + "] is not part of business object [" + name + "]");
        return new SiebelBusComp(enterprise, (SiebelModel.Comp) enterprise.comps.get(bcName));
    }

    /**
     * Does nothing here; the Siebel bean's release frees the object.
     */
    public void release() {
    }
}
