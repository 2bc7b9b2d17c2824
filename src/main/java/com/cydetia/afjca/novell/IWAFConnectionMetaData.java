/*
 * Exposes CCI connection metadata by forwarding each query to the given managed connection's own
 * metadata at call time, so nothing is cached here.
 */
package com.cydetia.afjca.novell;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionMetaData;

public class IWAFConnectionMetaData implements ConnectionMetaData
{

    public String getEISProductName()
        throws ResourceException 
    {
        return mc.getMetaData().getEISProductName();
    }

    public String getEISProductVersion()
        throws ResourceException
    {
        return mc.getMetaData().getEISProductVersion();
    }

    public String getUserName()
        throws ResourceException 
    {
        return mc.getMetaData().getUserName();
    }

    public IWAFConnectionMetaData(IWAFManagedConnection mc)
    {
        this.mc=mc;
    }
    
    private IWAFManagedConnection mc;
}
