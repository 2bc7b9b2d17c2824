package com.cydetia.afjca.novell;

import javax.naming.Reference;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;

/**
 * The CCI connection factory that ExtendManagedConnectionFactory hands to the
 * application. Connections come from the application server's connection
 * manager, or, outside a server, from an IWAFConnectionManager of its own.
 */
public class ExtendConnectionFactory implements ConnectionFactory
{
    /**
     * Without a spec the request carries no adapter, which the managed connection factory
     * refuses.
     */
    public Connection getConnection() throws ResourceException
    {
        return getConnection(null);
    }

    /**
     * The spec is an IWAFConnectionSpec (outbound) or an IWAFInboundConnectionSpec (inbound).
     */
    public Connection getConnection(ConnectionSpec spec) throws ResourceException
    {
        // The spec is cast to ConnectionRequestInfo, so it must implement it. A null spec is
        // passed on as null.
        return (Connection) cm.allocateConnection(mcf, (ConnectionRequestInfo) spec);
    }

    public RecordFactory getRecordFactory() throws ResourceException
    {
        return new IWAFRecordFactory();
    }

    public ResourceAdapterMetaData getMetaData() throws ResourceException
    {
        return new IWAFResourceAdapterMetaData();
    }

    public void setReference(Reference reference)
    {
        // Kept for JNDI binding; getReference returns it unchanged.
        this.reference = reference;
    }

    public Reference getReference()
    {
        return reference;
    }

    public ExtendConnectionFactory(ExtendManagedConnectionFactory mcf, ConnectionManager cm)
    {
        this.mcf = mcf;
        // A null manager means no application server, so connections come from an
        // IWAFConnectionManager of this factory.
        this.cm = (cm == null) ? new IWAFConnectionManager() : cm;
    }

    private ExtendManagedConnectionFactory mcf;
    private ConnectionManager cm;
    private Reference reference;
}
