package com.cydetia.afjca.novell;

import com.cydetia.adapters.IInboundEventListener;
import com.cydetia.adapters.InboundEvent;
import com.cydetia.common.IChannel;
import com.cydetia.common.ILogger;
import com.melnero.af.container.IWAFContainer;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * Implementation of ManagedConnection for iWAY AF JCA inbound purpose. 
 *
 * <P>It loads a channel from the iWAY AF container for the adapter, channel and
 * disposition given in its IWAFInboundConnectionSpec, and forwards inbound
 * events to its IWAFInboundConnection handles when acting as a JCA listener.
 * 
 */
public class IWAFInboundManagedConnection implements ManagedConnection, IInboundEventListener
{
    // a set of iWAFInboundConnection related to us,
    private Set connectionSet;

    private IWAFInboundConnectionSpec   cs;
    
    // our creator factory
    private ExtendManagedConnectionFactory mcf;

    // our log writer
    private PrintWriter logWriter;

    // the following two are always false since we don't support
    // transactions for inbound
    private boolean supportsXA;
    private boolean supportsLocalTx;

    // true if we have been cleaned up.
    private boolean cleaned;
    
    // true==destroy the adapter
    private boolean destroyed;

    // the adapter reference
    private IWAFContainer   server;
    private IChannel        channel;
    private ILogger         logger;
    private String          whoAmI;

    // if this channel is a jca listener or not
    private boolean isJCAListener;
    
    // if this channel is started or not
    private boolean isStarted;
    
    /**
     * Creates a new cciConnection handle for the underlying physical 
     * connection represented by the ManagedConnection instance. 
     * 
     * @param subject    Security context as JAAS subject
     * @param connectionRequestInfo    ConnectionRequestInfo instance
     * 
     * @return Connection instance representing the per-client 
     * cciConnection handle
     * 
     * @exception ResourceException Error in physical cciConnection creation.
     */
    public Object getConnection(Subject subject, ConnectionRequestInfo connectionRequestInfo)
    throws ResourceException
    {
	checkIfDestroyed();
	cleaned = false;

	// The handle registers itself with this connection only through addCciConnection below, not in
	// its own constructor.
	IWAFInboundConnection cciCon = new IWAFInboundConnection(this);
	addCciConnection(cciCon);
        return cciCon;
    }

    /**
     * This function associates an cciConnection with this object. 
     *
     * @param   connection  The cciConnection
     *
     */
    public void associateConnection(Object connection) 
                throws ResourceException
    {
	checkIfDestroyed();
	cleaned = false;

        if ( ! (connection instanceof IWAFInboundConnection) )
	{
            logger.error("AS wants to hook IWAFInboundManagedConnection to a non IWAFInboundConnection object.");
	    throw new javax.resource.spi.IllegalStateException("Invalid connection object: "+connection);
	}
	else
        {
            logger.debug(new StringBuffer("IWAFInboundManagedConnection hooked to ").append(connection).toString());
            
            IWAFInboundConnection cciCon = (IWAFInboundConnection)connection;
            // The handle removes itself from its old managed connection and adds itself here.
            cciCon.associateConnection(this);
        }
    }

    /**
     * Destroys this ManagedConnection instance: cleans up the connection handles
     * if needed, unsubscribes from the channel when acting as a JCA listener and
     * stops the channel.
     * 
     * @exception ResourceException Error during the cleanup of this 
     *       ManagedConnection instance
     */
    public void destroy() throws ResourceException
    {
        logger.debug(new StringBuffer("IWAFInboundManagedConnection.destroy() for ").append(whoAmI).append(" entered.").toString());
        
	// Only the first destroy() does any work; later calls return once the debug line is written.
	if (destroyed) return;
        
	// Cleanup must run before the destroyed flag is set, because cleanup() calls
	// checkIfDestroyed() and would throw afterwards.
	if (!cleaned) cleanup();

        if(isJCAListener)
        {
            // Unsubscribing stops the channel from calling onMessage on a managed connection that
            // is being destroyed.
            channel.unsubscribe(this);
        }
        
        stopChannel();

        destroyed = true;
        
        logger.debug(new StringBuffer("IWAFInboundManagedConnection for ").append(whoAmI).append(" destroyed.").toString());
    }

    /**
     * Application server calls this method to force the cleanup of cciConnection
     * handles used for the physical cciConnection to represented by the 
     * ManagedConnection instance. This does not close the physical cciConnection
     * 
     * @exception ResourceException Error during the cleanup of open, ConnectionHandles.
     */
    public void cleanup() throws ResourceException
    {
        logger.debug(new StringBuffer("IWAFInboundManagedConnection.cleanup() for ").append(whoAmI).append(" entered.").toString());

	if (cleaned) return;
        
	checkIfDestroyed();

	// Iterating a synchronized set without holding its lock is not guarded against a concurrent
	// add or remove.
	Iterator it = connectionSet.iterator();
	while(it.hasNext())
	{
	    IWAFInboundConnection cciCon = (IWAFInboundConnection)it.next();
	    cciCon.invalidate();
	}
	
	// invalidate() does not remove handles from this set, so it is cleared here.
	connectionSet.clear();
	cleaned = true;

        logger.debug(new StringBuffer("IWAFInboundManagedConnection for ").append(whoAmI).append(" cleaned.").toString());
    }

    public void startChannel() 
    { 
        // The isStarted flag keeps start and stop from being repeated. It is not synchronized, so
        // concurrent callers can both get past the check.
        if(!isStarted)
        {
            channel.start(); 
            isStarted = true;
        }
    }

    public void stopChannel() 
    { 
        if(isStarted)
        {
            channel.stop();
            isStarted = false;
        }
    }

    /**
     * XA transactions are not supported, so this method always throws a NotSupportedException.
     */
    public XAResource getXAResource() throws ResourceException
    {
        throw new NotSupportedException("XA transaction not supported in InboundManagedConnection.");
    }

    /**
     * Local transactions are not supported, so this method always throws a NotSupportedException.
     */
    public LocalTransaction getLocalTransaction() throws ResourceException
    {
        throw new NotSupportedException("Local transaction not supported in InboundManagedConnection.");
    }

    /**
     * Metadata is not supported, so this method always throws a NotSupportedException.
     */
    public ManagedConnectionMetaData getMetaData() throws ResourceException
    {
        throw new NotSupportedException("ManagedConnectionMetaData not supported in InboundManagedConnection.");
    }

    /**
     * Sets the log writer for this ManagedConnection.
     * 
     * @param  out PrintWriter passed by the application server
     */
    public void setLogWriter(PrintWriter out) throws ResourceException
    { logWriter = out; }

    /**
     * Gets the log writer for this ManagedConnection.
     * 
     * @return  PrintWriter
     */
    public PrintWriter getLogWriter() throws ResourceException
    { return logWriter; }

    /**
     * Registering ConnectionEventListeners is not used; this method does nothing.
     *
     * @param listener  
     */
    public void addConnectionEventListener(ConnectionEventListener listener)
    { }

    /**
     * Removing ConnectionEventListeners is not used; this method does nothing.
     *
     * @param listener  
     */
    public void removeConnectionEventListener(ConnectionEventListener listener)
    { }

    /**
     * Event sending is a no-op, so close() on a handle reaches no container listener.
     */
    public void sendEvent(int type, Exception ex)
    { }
    
    public void sendEvent(int type, Exception ex, Object handle)
    { }

    public void addCciConnection(Connection cciCon)
    {
	connectionSet.add(cciCon);
    }

    public void removeCciConnection(Connection cciCon)
    {
	connectionSet.remove(cciCon);
    }

    public IWAFInboundConnectionSpec getInboundConnectionSpec()
    { return cs; }

    public ExtendManagedConnectionFactory getManagedConnectionFactory()
    { return mcf; }

    public IWAFContainer getContainer()
    { return server; }

    public IChannel getChannel()
    { return channel; }

    public ILogger getLogger()
    { return logger; }


    public void setSupportsLocalTx(boolean app)
    { supportsLocalTx = false; }

    public boolean isSupportsLocalTx()
    { return supportsLocalTx; }

    public void setSupportsXA(boolean app)
    { supportsXA = false; }

    public boolean isSupportsXA()
    { return supportsXA; }

    public boolean isJCAListener()
    { return isJCAListener; }

    /**
     * @return true if this ManagedConnection has been destroyed.
     */
    private final boolean isDestroyed()
    {
	return destroyed;
    }
    
    private final void checkIfDestroyed() throws ResourceException
    {
	if (destroyed)
	    throw new javax.resource.spi.IllegalStateException("IWAFInboundManagedConnection is closed");
    }

    /**
     * Callback function. This function is called by the iWAY AF Connection
     * when the Managed Connection above activates.
     */
    public void onActivate()
    {
        if(!isJCAListener) return;

        // A snapshot array lets the callbacks run while handles are added or removed.
        Object[] array = connectionSet.toArray();
        for(int i=0; i<array.length; i++)
        {
            IWAFInboundConnection cciCon = (IWAFInboundConnection)array[i];
            cciCon.onActivate();
        }
    }
    
    /**
     * Callback. This function is called by the iWAY AF Connection
     * when the Managed Connection above passivates.
     */
    public void onPassivate()
    {
        if(!isJCAListener) return;

        Object[] array = connectionSet.toArray();
        for(int i=0; i<array.length; i++)
        {
            IWAFInboundConnection cciCon = (IWAFInboundConnection)array[i];
            cciCon.onPassivate();
        }
    }
    
    /**
     * Inbound event's callback routine. This one is called by the iWAY AF Connection
     * when there is an inbound event triggered, to deliver the message to all the loaded
     * message listener.
     *
     * @param  event    The incoming event
     */
    public void onMessage(final InboundEvent event)
    {
        // Only JCA-listener connections subscribe to the channel, so this check is a guard.
        if(!isJCAListener) return;

        Object[] array = connectionSet.toArray();
        for(int i=0; i<array.length; i++)
        {
            IWAFInboundConnection cciCon = (IWAFInboundConnection)array[i];
            // Every open handle gets the same event, and each handle shares that event's reply
            // record among its own listeners.
            cciCon.onMessage(event);
        }
    }

    private final void init()
    { 
	supportsXA      = false;
	supportsLocalTx = false;

	cleaned   = false;
	destroyed = false;
	
	server  = null;
	channel = null;
	logger  = null;

        whoAmI  = null;
        
        isJCAListener = false;
        isStarted     = false;
    }

    /**
     * Constructor
     *
     * @param acmf  the creating managed connection factory
     * @param acciServer  the iWAY AF container
     * @param alog  the logger to use
     * @param cs  the inbound connection spec
     */
    IWAFInboundManagedConnection(ManagedConnectionFactory acmf, IWAFContainer acciServer, ILogger alog, IWAFInboundConnectionSpec cs)
    {
	init();
        
	mcf    = (ExtendManagedConnectionFactory) acmf;
	server = acciServer;
	logger = alog;
        this.cs = cs;
        
	connectionSet = Collections.synchronizedSet(new HashSet());

        // cs must be non-null, otherwise these calls fail before validation runs.
        String adapterName = cs.getAdapterName();
        String channelName = cs.getChannel();
        String disposition = cs.getDisposition();

        // The identifier is built before validation so that log lines name the connection, for
        // example "Adapter1:ch1:JCA".
        whoAmI = new StringBuffer().append(adapterName).append(':').append(channelName).append(':').append(disposition).toString();

        if(adapterName==null||adapterName.trim().length()==0)
        {
            final String error = "adapterName must be specified.";
            logger.error(error);
            throw new RuntimeException(error);
        }
        
        if(channelName==null||channelName.trim().length()==0)
        {
            final String error = "channel must be specified.";
            logger.error(error);
            throw new RuntimeException(error);
        }
        
        // An empty, blank or "JCA" disposition, in any case, makes this connection a listener that
        // loads the channel with a null disposition.
        if(disposition==null||disposition.trim().length()==0 || disposition.trim().equalsIgnoreCase("JCA"))
        {
            // this is a jca call back; this managed connection subscribes to the channel

            isJCAListener = true;
            channel = server.getChannel(adapterName, channelName, null);
        }
        else
        {
            // not a jca call back, the channel is loaded for the given disposition
            channel = server.getChannel(adapterName, channelName, disposition);
        }
        
	// Validation failures throw unchecked exceptions, not ResourceException.
	if ( channel == null )
        {
            throw new RuntimeException("Couldn't load the channel from iwaf container.");
        }

        if(isJCAListener)
            channel.subscribe(this);
        
        logger.debug(new StringBuffer("IWAFInboundManagedConnection created for ").append(whoAmI).toString());
    }
}
