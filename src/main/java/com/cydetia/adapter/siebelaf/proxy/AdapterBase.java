/*
 * Base ISiebelAdapter that forwards each call to a SiebelProxyBase supplied by a subclass, and
 * reports the descriptor option and groups strings it was given. logout releases the proxy, after
 * which lookup returns null.
 */
package com.cydetia.adapter.siebelaf.proxy;

import com.cydetia.adapter.siebelaf.ISiebelAdapter;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContext;

import java.util.Map;

public class AdapterBase implements ISiebelAdapter {
    private String option;
    private String groups;
    private SiebelProxyBase proxy;
    
    /**
     * SiebelAdapter.checkLibs uses this to run the environment check before any login.
     */
    public SiebelProxyBase getProxy() {
        return this.proxy;
    }

    public void init(IConfig config)
            throws IllegalArgumentException {
        proxy.setConfig(config);
    }

    public void login(Map params)
            throws Exception {
        proxy.login(params);
    }

    /**
     * Clearing the proxy makes a repeated logout do nothing.
     */
    public void logout() {
        if (proxy != null) {
            proxy.logout();
            proxy = null;
        }

    }

    public IDesignNode lookup(String location) {
        if (proxy != null) {
            return proxy.lookup(location);
        }
        return null;
    }

    /**
     * The context is not forwarded; only the location and the input text reach the proxy.
     */
    public String process(String msgLocation, IContext context, String in)
            throws Exception {
        return proxy.process(msgLocation, in);
    }

    public IDesignNode[] getSiebelCategories() {
        return proxy.getSiebelCategories();
    }

    public String getDescriptorGroups() {
        return this.groups;
    }

    public String getDescriptorOption() {
        return this.option;
    }
    
    private final void resetFields() {
        this.option = null;
        this.groups = null;
        this.proxy = null;
    }

    /**
     * Protected, so only subclasses choose the proxy and the descriptor text.
     */
    protected AdapterBase(SiebelProxyBase proxy, String option, String groups) {
        resetFields();
        
        this.proxy = proxy;
        this.option = option;
        this.groups = groups;
    }

}
