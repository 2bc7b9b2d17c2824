package com.cydetia.afjca.novell;

import com.cydetia.adapters.IInboundEventListener;
import com.cydetia.adapters.InboundEvent;
import com.cydetia.common.ILogger;
import com.cydetia.common.work.IWork;
import com.cydetia.common.work.IWorkManager;
import com.cydetia.common.work.WorkException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.Record;
import javax.resource.cci.ResultSetInfo;
import javax.resource.spi.ConnectionEvent;

/**
 * Implementation of java.resource.cci.Connection interface for iWAY AF JCA Inbound communication. 
 * <P>
 * CCI-based client accessing, is given access to an EIS instance through connection handle of this class.
 * Subsequently, the client can use the connection handle for creating interactions with the underlying
 * EIS instance.
 * <P>
 * This class saves itself in the IWAFInboundManagedConnection. This way, when one
 * IWAFInboundManagedConnection is cleaned up, all its cciConnections are invalidated.
 * 
 */
public class IWAFInboundConnection implements Connection, IInboundEventListener
{
    private boolean destroyed;

    // the mc who creates me
    private IWAFInboundManagedConnection mc;

    // the mcf which creates the mc who creates me
    private ExtendManagedConnectionFactory mcf;

    // logger to use
    private ILogger logger;

    // a set of listener who subscribed from me
    private Set listenerSet;

    /**
     * This constructor creates a cciConnection with a association
     * to a mc already allocated by the connection management system,
     * or the container. 
     * 
     * @param  mc    The managed connection for this cciConnection class
     * 
     */
    public IWAFInboundConnection(IWAFInboundManagedConnection mc)
    {
	// Resets the destroyed flag and clears the listener set; the set is created after this call,
	// so no listener can be lost.
	init();

	this.mc = mc;
	// A null managed connection leaves mcf and logger null, and any later method that logs then
	// fails with a NullPointerException.
	if(mc != null)
	{
	    this.mcf = mc.getManagedConnectionFactory();
	    this.logger = mc.getLogger();
	    logger.debug("IWAFInboundConnection created.");
	}
	
	// Synchronized because subscribe and unsubscribe can run while onMessage is taking a snapshot
	// of the listeners.
	listenerSet = Collections.synchronizedSet(new HashSet());
    }

    IWAFInboundManagedConnection getInboundManagedConnection() 
    { 
        return mc; 
    }

    /**
     * creates an Interaction 
     * 
     * @return Interaction  
     * @exception ResourceException If Interaction cannot be created.
     */
    public Interaction createInteraction() throws ResourceException
    {
	return new IWAFInboundInteraction(this);
    }

    /**
     * Local transactions are not supported, so this method always throws a NotSupportedException.
     */
    public LocalTransaction getLocalTransaction() throws ResourceException
    {
        throw new NotSupportedException("Local Transaction not supported in IWAFInboundConnection.");
    }


    /**
     * This class does not support a ResultSet, so this method will throw an NotSupportedException.
     */
    public ResultSetInfo getResultSetInfo() throws ResourceException
    {
        throw new NotSupportedException("ResultSet is not supported in IWAFInboundConnection.");
    }

    /**
     * Metadata is not supported, so this method always throws a NotSupportedException.
     */
    public ConnectionMetaData getMetaData() throws ResourceException
    {
	throw new NotSupportedException("MetaData is not supported in IWAFInboundConnection.");
    }

    /**
     * Associates this cciConnection with another managed connection.
     *
     * @param   newMc  The new managed connection
     *
     */
    public void associateConnection(IWAFInboundManagedConnection newMc) 
                throws ResourceException
    {
        logger.debug("IWAFInboundConnection.associateConnection() called.");
	// Detach from the old managed connection first, so a handle is never held in two connection
	// sets at once.
	if(mc != null)  mc.removeCciConnection(this);
	newMc.addCciConnection(this);
	mc = newMc;
	// Re-association brings a handle invalidated by cleanup() back to life.
	destroyed = false;
    }

    /**
     * Invalidate this cciConnection.
     * 
     */
    public void invalidate()
    {
        logger.debug("IWAFInboundConnection.invalidate() called.");
	// Invalidation drops all subscribers and the managed connection but leaves this handle in no
	// connection set; the caller clears that set itself.
	listenerSet.clear();

	destroyed = true;
	mc = null;
    }

    /**
     * Closes the connection to the EIS after work is completed.
     * 
     * @exception ResourceException If the connection cannot be closed.
     */
    public void close() throws ResourceException
    {
        logger.debug("IWAFInboundConnection.close() called.");

	listenerSet.clear();
	// A second close, or a close after invalidate(), only clears listeners and sends no event.
	if (mc == null) return;
	mc.removeCciConnection(this);
	// The event goes out after removal from the set, so the managed connection no longer counts
	// this handle when it is notified.
	mc.sendEvent(ConnectionEvent.CONNECTION_CLOSED, null, this);
	mc = null;
    }

    /**
     * Nothing in this class calls this check, so a destroyed handle still accepts subscribe,
     * unsubscribe and onMessage.
     */
    private final void checkIfDestroyed() throws ResourceException
    {
	if (destroyed)
	    throw new javax.resource.spi.IllegalStateException("IWAFInboundConnection is destroyed");
    }

    /**
     * Registers a listener with this IWAFInboundConnection for events coming back from iWAY AF
     * 
     * @param listener    MessageListener that will handle the return
     */
    public void subscribe(MessageListener listener)
    {
        logger.debug(new StringBuffer("IWAFInboundConnection register one listener: ").append(listener).toString());
        
        // Adding the same listener twice has no effect, because the set keeps one entry per
        // listener.
        listenerSet.add(listener);
    }

    /**
     * Unregisters a listener from this IWAFInboundConnection
     * 
     * @param listener    MessageListener that will handle the return
     */
    public void unsubscribe(MessageListener listener)
    {
        logger.debug(new StringBuffer("IWAFInboundConnection unregister one listener: ").append(listener).toString());
        
        listenerSet.remove(listener);
    }

    /**
     * Callback of the connection event 
     */
    public void onActivate()
    {
    }

    /**
     * Callback of the connection event.
     */
    public void onPassivate()
    {
    }

    /**
     * Callback of the connection event. This routine will deliver the messages to all
     * listeners in this cciconnection. 
     */
    public void onMessage(final InboundEvent event)
    {
        // mc must be non-null here; a message that arrives after close() or invalidate() fails
        // with a NullPointerException.
        IWorkManager    workMgr = mc.getManagedConnectionFactory().getWorkManager();

        final IWAFRecord rec      = new IWAFRecord(event.getMessage());
        logger.debug(new StringBuffer("IWAFInboundConnection ").append(this).append(" needs to deliver message:\n") .append(rec.getRootXML()).append('\n').toString());

        // All workers share this one reply record, so each listener that replies overwrites the
        // one before it.
        final IWAFRecord replyRec = new IWAFRecord(event.getReply());
        
        // Copying the set to an array keeps the loop from failing if a listener subscribes or
        // unsubscribes during delivery.
        Object[] array = listenerSet.toArray();
        for(int i=0; i<array.length; i++)
        {
            final MessageListener listener = (MessageListener) array[i];
            
            deliveryWorker worker = new deliveryWorker(listener, rec, replyRec);
            try
            {
                // The order of delivery follows the set's iteration order, so "last" in the
                // warning below is not a fixed listener.
                workMgr.doWork(worker);
            }
            catch (WorkException we)
            {
                // A failure to schedule one listener is logged, and the other listeners are still
                // served.
                logger.error(new StringBuffer("IWAFInboundConnection can't deliver the message to listener:  ").append(listener).append('\n').toString(), we);
            }
            
            // delivery the same message to different listeners
        }
        
        if(array.length>1)
            logger.warn("IWAFInboundConnection has more than one subscriber. The reply is from the last one.");
        
        // The reply is logged right after scheduling; if doWork runs the work asynchronously, the
        // listeners may not have filled it in yet.
        logger.debug(new StringBuffer("IWAFInboundConnection ").append(this).append(" reply message:\n").append(replyRec.getRootXML()).append('\n').toString());
    }

    private final void init()
    {
	destroyed = false;
        
        listenerSet = null;
    }

    /**
     * The worker class to deliver message to a particular listener
     */
    private class deliveryWorker implements IWork
    {
	MessageListener listener;
        IWAFRecord        record;
        IWAFRecord        replyRecord;

	public void run()
	{
            try
            {
                // Each listener receives the same request record instance.
                Record r = listener.onMessage(record);
                if(r!=null)
                {
                    // Only IWAFRecord replies are copied; any other non-null Record is ignored
                    // with a warning, and a null reply leaves the record unchanged.
                    if (r instanceof IWAFRecord)
                    {
                        // the reply from onMessage() is IWAFRecord, so we can
                        // set the value back
                        replyRecord.setBytes(((IWAFRecord)r).getBytes());
                        replyRecord.setChars(((IWAFRecord)r).getChars());
                        replyRecord.setRootTree(((IWAFRecord)r).getRootTree());
                    }
                    else 
                    {
                        logger.warn("IWAFInboundConnection only handles IWAFRecord returns from onMessage().");
                    }
                }
            }
            catch (ResourceException re)
            {
                // Only ResourceException is caught here; any other exception from the listener
                // leaves run() unhandled.
                logger.error(new StringBuffer("IWAFInboundConnection can't deliver the message to listener:  ").append(listener).append('\n').toString(), re);
            }
	}
        
	public void release()
	{
	}

	private final void init()
	{
	    listener = null;
            record   = null;
            replyRecord = null;
	}

	deliveryWorker(MessageListener listener, IWAFRecord src, IWAFRecord rep)
	{
	    init();
	    this.listener = listener;
            this.record   = src;
            replyRecord   = rep;
	}
    }
}
