/*
 * Provides the application-facing CCI connection handle that a managed connection hands out; it
 * holds its IWAFManagedConnection while attached and drops it on close or invalidate. close
 * unregisters the handle and fires CONNECTION_CLOSED so the connection manager can reclaim the
 * managed connection, while associateConnection moves the handle onto another managed connection.
 */
package com.cydetia.afjca.novell;

import com.cydetia.common.ILogger;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;
import javax.resource.spi.ConnectionEvent;

public class IWAFConnection implements Connection
{

    public IWAFConnection(IWAFManagedConnection mc)
    {
        initFields();
        this.mc=mc;
        // With a null managed connection the factory and logger stay null.
        if(mc != null)
        {
            mcf=mc.getManagedConnectionFactory();
            logger=mc.getLogger();
            logger.debug("IWAFConnection created.");
        }
    }
        
    IWAFManagedConnection getManagedConnection()
    {
        return mc;
    }
    
    public Interaction createInteraction()
        throws ResourceException
    {
        return new IWAFInteraction(this);
    }

    public LocalTransaction getLocalTransaction()
        throws ResourceException
    {
        if(mc==null)
        {
            throw new ResourceException("This connection object has been invalidated.");
        }
        // Local transactions go straight to the attached managed connection; a closed or
        // invalidated handle throws instead.
        return new TransactionImpl(mc, true);
    } 

    public ResultSetInfo getResultSetInfo()
        throws ResourceException
    {
        throw new NotSupportedException("ResultSet is not supported.");
    }

    public ConnectionMetaData getMetaData()
        throws ResourceException
    {
        return new IWAFConnectionMetaData(mc);
    }

    /**
     * Unregisters from the current managed connection first, then registers with newMc and clears
     * the destroyed flag, so an invalidated handle becomes usable again.
     */
    public void associateConnection(IWAFManagedConnection newMc)
            throws ResourceException 
    {
        logger.debug("IWAFConnection.associateConnection() called.");
        if(mc!=null)
        {
            mc.removeCciConnection(this);
        }
        newMc.addCciConnection(this);
        mc = newMc;
        destroyed = false;
    }
    
    /**
     * Marks the handle destroyed and drops the managed connection without unregistering or sending
     * any event.
     */
    public void invalidate()
    {
        logger.debug("IWAFConnection.invalidate() called.");
        destroyed = true;
        mc = null;
    }

    public void close()
        throws ResourceException
    {
        logger.debug("IWAFConnection.close() called.");
        // A second close, or close after invalidate, returns here without sending another event.
        if(mc==null)
        {
            return;
        }
        mc.removeCciConnection(this);
        // The handle itself is passed so listeners know which one closed, and mc is cleared only
        // afterward because the event goes through it.
        mc.sendEvent(ConnectionEvent.CONNECTION_CLOSED, null, this);
        mc = null;
    }

    private final void checkIfDestroyed()
            throws ResourceException
    {
        if(destroyed)
            throw new javax.resource.spi.IllegalStateException("IWAFConnection is destroyed");
        else
            return;
    }

    private final void initFields()
    {
        destroyed = false;
    }

    private boolean destroyed;
    private IWAFManagedConnection mc;
    private ExtendManagedConnectionFactory mcf;
    private ILogger logger;
}
