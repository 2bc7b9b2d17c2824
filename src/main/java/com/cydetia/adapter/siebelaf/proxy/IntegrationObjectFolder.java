/*
 * Root design-tree folder for integration objects. It has no parent, so it overrides location with
 * the adapter's third root entry, and it lists its children through the proxy.
 */
package com.cydetia.adapter.siebelaf.proxy;

import com.cydetia.adapter.siebelaf.ISiebelAdapter;

import java.util.ArrayList;

public class IntegrationObjectFolder extends NodeBase {
    private static final String NAME = "Integration Objects";

    public String location() {return ISiebelAdapter.LOCATION_ROOTS[2];}

    protected ArrayList getContents() throws Exception {return proxy.getIOList(this);}

    public String name() {return NAME;}

    IntegrationObjectFolder(SiebelProxyBase proxy) {
        super(proxy, null);
    }
}
