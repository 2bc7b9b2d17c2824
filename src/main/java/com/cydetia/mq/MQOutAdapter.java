/*
 * Sends each incoming document's root XML as one MQ datagram message. init loads the logger and
 * locale strings, and activate copies connection settings from a parameter map. Each process call
 * then configures the client environment, connects a queue manager, opens the target queue for
 * output, puts and commits the message, and disconnects in a finally block. The queue manager and
 * queue handles are held in fields only across a single process call.
 */
package com.cydetia.mq;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.util.parameters.Descriptor;
import com.cydetia.adapters.util.parameters.Group;
import com.cydetia.adapters.util.parameters.Option;
import com.cydetia.adapters.util.parameters.Parameter;
import com.cydetia.common.IConfig;
import com.cydetia.common.ILogger;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.melnero.util.LocaleStringManager;

import java.util.Map;

public class MQOutAdapter implements IAdapter
{

    private ILogger logger;
    /**
     * Cached descriptor XML, built on the first parametersDescription call and returned unchanged
     * after that.
     */
    private String DESCRIPTOR;
    private LocaleStringManager lsm;
    private boolean active;

	/**
	 * Connection settings copied from the activate map; a key missing from the map leaves its
	 * field null.
	 */
	private String qmanagerParm;
	private String responseQueueParm;
	private String hostParm;
	private String portParm;
	private String channelParm;

	/**
	 * Live only during one process call; process disconnects qm and sets it back to null when it
	 * finishes.
	 */
	private MQQueueManager qm;
	private MQQueue responseQueue;

	/**
	 * The logger is fetched first so the failure paths below can log; a load exception or a null
	 * manager both end in IllegalStateException, so lsm is non-null after a normal return.
	 */
	public void init(IConfig config) throws java.lang.IllegalArgumentException
	{
        logger = config.getContainerServices().getLogger();		
		try
		{
		  lsm = LocaleStringManager.getManager( this, "iwmqlocale", config.getLocale() );
		}
		catch (Exception e)
		{
		  logger.fatal("Problem loading LocaleStringManager.", e);
		  throw new java.lang.IllegalStateException("Problem loading LocaleStringManager. " + e.getMessage());
		}
		if (lsm == null)
		{
		  logger.fatal( "LocaleStringManager is null." );
		  throw new java.lang.IllegalStateException("LocaleStringManager is null. ");
		}
	}

	/**
	 * respqueue matches the extra parameter that BuildDescriptor declares; only the queue manager
	 * and queue names are logged.
	 */
	public void activate(Map parameters) throws IllegalStateException
	{
	  qmanagerParm = (String) parameters.get("qmanager");
	  responseQueueParm = (String) parameters.get("respqueue");
	  hostParm = (String)parameters.get("host");
	  portParm = (String)parameters.get("port");
	  channelParm = (String)parameters.get("channel");
	  logger.info("qmanager: " + qmanagerParm);
	  logger.info("queue_name: " + responseQueueParm);
	  active = true;
	}
	
	/**
	 * The message text comes from lsm, so init must have run before this is called.
	 */
	public com.cydetia.adapters.ILocalTransaction getLocalTransaction() throws UnsupportedOperationException
	{
	  throw new UnsupportedOperationException(lsm.getString("ex.nontransactional"));
	}
	
	public com.cydetia.adapters.IDesignNode lookup(String location)
	{
	  return null;
	}
	
	public com.cydetia.common.xa.XAResource getXAResource() throws UnsupportedOperationException
	{
	  throw new UnsupportedOperationException(lsm.getString("ex.noXAResource"));
	}
	
	public com.cydetia.adapters.IAdapterMetaData getMetaData()
	{
	  return new AdapterMetaData(lsm);
	}

	public String parametersDescription()
	{
	  BuildDescriptor();
	  return DESCRIPTOR;
	}

	public void passivate()
	{
		active = false;
	}

	/**
	 * The MQException handler comes first so its text is wrapped directly; every failure leaves as
	 * an AdapterException with the CLIENT code.
	 */
	public void process(com.cydetia.common.IDocument in, com.cydetia.common.IDocument out, com.cydetia.common.IContext ctx)
			throws com.cydetia.adapters.AdapterException
	{
	   try {
	      setupMQ(ctx);
	      send(in.getRootXML().getBytes(), ctx);
	   }
	   catch (com.ibm.mq.MQException mqe)
	   {
	   	  throw new com.cydetia.adapters.AdapterException (mqe.toString(), AdapterException.CLIENT);
	   }
	   catch (Exception e)
	   {
		e.printStackTrace();
		throw new AdapterException(e.toString(), AdapterException.CLIENT);
	   }
	   finally
	   {
	      if (qm != null)
	      {
	         try
	         {
	            qm.disconnect();
	         }
	         catch (com.ibm.mq.MQException mqe)
	         {
	            logger.fatal("can't disconnect queue mgr "+qmanagerParm+": "+mqe);
	         }
	         // Cleared even when disconnect throws, so the next call never reuses this manager.
	         qm = null;
	      }
	   }
	}

	public com.cydetia.adapters.IDesignNode[] explore()
	{
		return new com.cydetia.adapters.IDesignNode[0];
	}

	public void destroy()
	{
	}

	/**
	 * Lays out one option with one group holding the common MQ parameters plus respqueue; the null
	 * check makes later calls reuse the first result.
	 */
	private final void BuildDescriptor()
	{
	  Parameter parm;
	  Option option;
	  Group group;
	  if (DESCRIPTOR==null)
	  {
		  Descriptor descriptor = new Descriptor();
		  option = descriptor.addOption (lsm.getString("option.1"));
		  group = option.addGroup(lsm.getString("group.1"));
	      MQCommon.addCommonParms(group, lsm);
		  parm = group.addParameter	("respqueue", lsm.getString("param.respqueue.label"), "string");
		  DESCRIPTOR = descriptor.toXML();
	  }
	}
	 
	private final void setupMQ (com.cydetia.common.IContext ctx) throws com.ibm.mq.MQException, Exception
	{
	   // Non-empty reply-to context attributes override the configured names; for example a
	   // non-empty iwmq.ReplyToQ replaces responseQueueParm as the target queue.
	   String nqm = qmanagerParm;
	   String nq = responseQueueParm;
	   
	   String t = (String)ctx.getAttribute("iwmq.ReplyToQMgr");
	   if (t!=null && t.length()>0)
	       nqm = t;
	   t = (String)ctx.getAttribute("iwmq.ReplyToQ");
	   if (t!=null && t.length()>0)
	       nq = t;
	   
       if (!MQCommon.setupClient(hostParm,portParm,channelParm,logger))
       {
    	  throw new Exception("Cannot construct MQ client");
       }
	   try
       {
	      // The connection always uses the configured qmanagerParm; a reply-to manager in nqm only
	      // goes to accessQueue as the queue's manager name.
	      qm = new MQQueueManager(qmanagerParm);
	      try
	      {
	      	// MQCO_NONE is zero, so the value is just MQOO_OUTPUT.
	      	int openOptionsForOutput	= com.ibm.mq.MQC.MQCO_NONE | com.ibm.mq.MQC.MQOO_OUTPUT;
	      	// Access the given queue on the queue manager for output
	      	responseQueue = qm.accessQueue(nq, openOptionsForOutput, nqm, null, null);
	      }
	      catch (Exception e)
	      {
	      	logger.fatal("can't access queue "+nq+": "+e);
	        throw e;
	      }
	   }
	   catch (com.ibm.mq.MQException mqe)
	   {
	   	 // Three reason codes get a specific log line and others none; the exception is rethrown
	   	 // either way, including one already logged and rethrown by the inner accessQueue handler.
	   	 if (mqe.reasonCode == 6000)
	   	 	logger.fatal("One or more MQ Series libraries could not be loaded (6000)");
	   	 else if (mqe.reasonCode == 2059)
	   	 	logger.fatal("Queue Manager "+qmanagerParm+" not available (2059)");
	   	 else if (mqe.reasonCode == 2058)
	   	 	logger.fatal("Queue Manager "+qmanagerParm+" name not valid (2058)");
	   	 throw mqe;
	   }
	   catch (Exception e)
	   {
	   	 logger.fatal("can't create queue mgr. Check classpath: "+e);
	     throw e;
	   }
	   catch (Error e)
	   {
	   	 // Catching Error too logs link failures such as a missing MQ class before they propagate.
	   	 logger.fatal("error creating queue mgr. Check classpath: "+e);
	     throw e;
	   }
	}

	
	/**
	 * The put is made under syncpoint, so the message only becomes visible at qm.commit; a failure
	 * before commit leaves it uncommitted when process disconnects.
	 */
	private final void send (byte b[], com.cydetia.common.IContext ctx) throws com.ibm.mq.MQException, Exception
	{
	   com.ibm.mq.MQMessage msg = new com.ibm.mq.MQMessage();
	   msg.format = com.ibm.mq.MQC.MQFMT_STRING;
	   msg.messageType = com.ibm.mq.MQC.MQMT_DATAGRAM;
      
       try
       {
		  com.ibm.mq.MQPutMessageOptions pmo = new com.ibm.mq.MQPutMessageOptions();
		  pmo.options = com.ibm.mq.MQC.MQPMO_SYNCPOINT;
	      msg.write(b);

	      // iwaf.messageId takes priority over iwmq.CorrelId; the value must be a byte array or
	      // the cast throws, which process wraps as an AdapterException.
	      Object o = ctx.getAttribute("iwaf.messageId");
	      if (o==null)
	         o = ctx.getAttribute("iwmq.CorrelId");
	      if (o!=null)
	         msg.correlationId = (byte [])o;
         o = ctx.getAttribute("iwmq.GroupId");
         if (o!=null)
            msg.groupId = (byte [])o;

		  responseQueue.put(msg, pmo);
		  responseQueue.close();
		  
		  // The message id set by the put is exposed to later steps through the context before the
		  // commit.
		  ctx.setAttribute("iwaf.adapterMessageId",msg.messageId);

		  qm.commit();
       }
       catch (java.io.IOException e)
       {
	      logger.fatal("IO Error writing MQ message bytes: "+e);
	      throw e;
       }
       catch (com.ibm.mq.MQException ex)
       {
	      logger.fatal("Error emitting to MQ/Series Queue Manager '"+responseQueueParm+'@'+qmanagerParm+"' : Completion code "+ex.completionCode+" Reason code "+ex.reasonCode);
          throw ex;
       }
	}
	
	
	
	private final void reset()
	{
		active = false;
	}

	public MQOutAdapter() {
	  reset();
	}
	
}
