package com.cydetia.jms;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IAdapterMetaData;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.ILocalTransaction;
import com.cydetia.adapters.util.parameters.Descriptor;
import com.cydetia.adapters.util.parameters.Group;
import com.cydetia.adapters.util.parameters.Option;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.xa.XAResource;
import com.melnero.util.LocaleStringManager;

import java.util.Hashtable;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Class <code>JMSOutAdapter</code> is a WAF adapter that sends data to JMS.
 */
public class JMSOutAdapter implements IAdapter {
private com.cydetia.common.ILogger logger;
private String DESCRIPTOR;
private LocaleStringManager lsm;
private boolean active;
/** <code>jndi_factory</code> entry */
private String jndi_factory;
/** <code>jms_factory</code> entry */
private String jms_factory;
/** <code>queue_name</code> entry */
private String queue_name;
/** <code>url</code> entry */
private String url;
/** <code>QueueConnection</code> object */
private QueueConnection qcon;
/** <code>QueueSession</code> object */
private QueueSession qsession;
/** <code>QueueSender</code> object */
private QueueSender qsender;
/** <code>TextMessage</code> object */
private TextMessage msg;

/**
 * This method is called only once by
 * the cartridge.
 * @param config a <code>IConfig</code> object.
 * @throws IllegalArgumentException declared by the adapter contract.
 */
public void init(com.cydetia.common.IConfig config) throws IllegalArgumentException {
    // The logger is taken before anything else so the failure paths below can report through it.
    logger = config.getContainerServices().getLogger();
    try {
        // Every other method reads its messages from this manager, so init aborts both when
        // loading throws and when it yields null.
        lsm = LocaleStringManager.getManager(this, "iwjmslocale", config.getLocale());
    } catch (Exception e) {
        logger.fatal("Problem loading LocaleStringManager.", e);
        throw new IllegalStateException(
            new StringBuffer("Problem loading LocaleStringManager. ").append(e.getMessage()).toString()
        );
    }
    if (lsm == null) {
        logger.fatal("LocaleStringManager is null.");
        throw new IllegalStateException(
            new StringBuffer("LocaleStringManager is null. ").toString()
        );
    }
}
/**
 * Reads the JNDI and JMS parameters and sets up the queue sender.
 * @param parameters a <code>Map</code> object.
 * @throws IllegalStateException if thrown, adapter activation fails.
 */
public void activate(Map parameters) throws IllegalStateException {
    jndi_factory = (String) parameters.get("jndifactory");
    jms_factory = (String) parameters.get("jmsfactory");
    queue_name = (String) parameters.get("jmsqueue");
    url = (String) parameters.get("jndiurl");
    // The flag is set before the connection is attempted, so it is true even when setup then
    // throws.
    active = true;
    
    logger.debug(new StringBuffer("JNDI Context Factory is: ").append(jndi_factory).toString());
    logger.debug(new StringBuffer("JMS Connection Factory is: ").append(jms_factory).toString());
    logger.debug(new StringBuffer("JMS Queue name is: ").append(queue_name).toString());
    logger.debug(new StringBuffer("URL to JMS server is: ").append(url).toString());
    try {
        // Any naming, JMS or other failure surfaces as IllegalStateException, so a normal return
        // from activate means the connection was started and the reusable message created.
        InitialContext ic = getInitialContext(url);
        setup(ic, queue_name);	
    } catch (NamingException n) {
        logger.error(new StringBuffer("Problems with JNDI lookup: ").append(n).toString());
        throw new IllegalStateException(n.getMessage());
    } catch (JMSException j) {
        logger.error(new StringBuffer("JMS errors: ").append(j).toString());
        throw new IllegalStateException(j.getMessage());
    } catch (Exception e) {
        logger.error(new StringBuffer("Errors occurred while sending message to JMS: ").append(e).toString());
        throw new IllegalStateException(e.getMessage());
    }
}
/**
 * Method <code>getLocalTransaction</code>
 * @return a <code>ILocalTransaction</code> value
 * @throws UnsupportedOperationException if thrown, adapter do not support local transaction.
 */
public com.cydetia.adapters.ILocalTransaction getLocalTransaction() throws UnsupportedOperationException {
    // The text comes from the locale bundle, so this needs a completed init.
    throw new UnsupportedOperationException(lsm.getString("ex.nontransactional"));
}
/**
 * The cartridge calls this method during the navigation
 * phase. This adapter has no design nodes.
 * @param node a <code>String</code> value
 * @return a <code>IDesignNode</code> value
 */
public com.cydetia.adapters.IDesignNode lookup(String node) {
    return null;
}
/**
 * Method <code>getXAResource</code> is not supported.
 * @return a <code>XAResource</code> value
 * @throws UnsupportedOperationException if thrown, adapter do not support XA resource.
 */
public com.cydetia.common.xa.XAResource getXAResource() throws UnsupportedOperationException {
    // The text comes from the locale bundle, so this needs a completed init.
    throw new UnsupportedOperationException(lsm.getString("ex.noXAResource"));
}
/**
 * The cartridge calls this method during runtime, to
 * obtain meta data about the adapter.
 * @return an <code>IAdapterMetaData</code> value
 */
public IAdapterMetaData getMetaData() {
    return new AdapterMetaData(lsm);
}
/**
 * This method returns the XML parameters descriptor.
 * The descriptor describes the JNDI and JMS parameters of the adapter.
 * @return a <code>String</code> value.
 */
public String parametersDescription() {
    // The descriptor is built once and cached in DESCRIPTOR.
    BuildDescriptor();
    return DESCRIPTOR;
}
/**
 * This method is called by the cartridge to passivate the adapter.
 */
public void passivate() {
    active = false;
    try {
        close();
    } catch (JMSException j) {
        logger.error(new StringBuffer("JMS errors: ").append(j).toString(), j);
    }
}
/**
 * This method is called by the cartridge to send the input document
 * to the JMS queue.
 * @param in a <code>IDocument</code> value
 * @param out a <code>IDocument</code> value
 * @param context a <code>IContext</code> value
 * @throws AdapterException if the message cannot be sent.
 */
public void process(IDocument in, IDocument out, com.cydetia.common.IContext context) throws AdapterException {
    if (in == null) {
        logger.error("Input document is null.");
        // A null input is reported as a CLIENT error and nothing is sent.
        throw new AdapterException("Input document is null!", AdapterException.CLIENT);
    }
    try {
        // The same context attribute is used for both IDs; a JMS provider assigns its own message
        // ID on send, so the correlation ID is the one that carries this value to the receiver.
        msg.setJMSMessageID((String) context.getAttribute("iwaf.messageId"));
        msg.setJMSCorrelationID((String) context.getAttribute("iwaf.messageId"));
        // A document without bytes is sent as its root XML text; otherwise the bytes are decoded
        // with the platform default charset.
        if (in.getBytes() == null) {
            logger.debug(new StringBuffer("Emitting xml document is: ").append(in.getRootXML()).toString());
            send(in.getRootXML());
        } else {
            logger.debug(new StringBuffer("Emitting non-xml document is: ").append(in.getBytes()).toString());
            send(new String(in.getBytes()));
        }
    } catch (JMSException j) {
        logger.error(new StringBuffer("JMS errors: ").append(j).toString(), j);
        throw new AdapterException("Problems with JMS!", AdapterException.CLIENT, j);    
    } catch (Exception e) {
        logger.error(new StringBuffer("Errors occurred while sending message to JMS: ").append(e).toString(), e);
        throw new AdapterException("Errors occurred while sending message!", AdapterException.CLIENT, e);    
    }
}
/**
 * Method <code>explore</code>
 * @return a <code>IDesignNode</code> value
 */
public IDesignNode[] explore() {
    return new IDesignNode[0];
}
/**
 * Method <code>destroy</code>
 */
public void destroy() {
}
// --- private methods
private final void BuildDescriptor() {
    // The parameter keys here must match the keys activate reads from its map.
    if (DESCRIPTOR == null) {
        Descriptor descriptor = new Descriptor();
        Option option = descriptor.addOption(lsm.getString("option.1"));
        Group group = option.addGroup(lsm.getString("group.1"));
        group.addParameter("jndifactory", lsm.getString("param.jndifactory.label"), "string");
        group.addParameter("jmsfactory", lsm.getString("param.jmsfactory.label"), "string");
        group.addParameter("jmsqueue", lsm.getString("param.queue.label"), "string");
        group.addParameter("jndiurl", lsm.getString("param.url.label"), "string");
        DESCRIPTOR = descriptor.toXML();
    }
}
/**
 * Method <code>getInitialContext</code>
 * @param url a <code>String</code> value
 * @return a <code>InitialContext</code> value
 * @exception NamingException if an error occurs
 */
private final InitialContext getInitialContext(String url) throws NamingException {
    Hashtable env = new Hashtable();
        // The JNDI environment uses the factory read in activate and the given provider URL.
        env.put(Context.INITIAL_CONTEXT_FACTORY, jndi_factory);
        env.put(Context.PROVIDER_URL, url);
    return new InitialContext(env);
}
/**
 * Method <code>setup</code>
 * @param ctx a <code>Context</code> value
 * @param queueName a <code>String</code> value
 * @exception NamingException if an error occurs
 * @exception JMSException if an error occurs
 */
private final void setup(Context ctx, String queueName) throws NamingException, JMSException {
    // Order of creation: factory, connection, non-transacted auto-acknowledge session, queue,
    // sender, then one text message reused for every send.
    QueueConnectionFactory qconFactory = (QueueConnectionFactory) ctx.lookup(jms_factory);
    qcon = qconFactory.createQueueConnection();
    qsession = qcon.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    Queue queue = (Queue) ctx.lookup(queueName);
    qsender = qsession.createSender(queue);
    msg = qsession.createTextMessage();
    // The connection is started only after the sender and message exist.
    qcon.start();
}
/**
 * Method <code>send</code>
 * @param message a <code>String</code> value
 * @exception JMSException if an error occurs
 */
private final void send(String message) throws JMSException {
    // The single message object is reused, so each send overwrites the previous text.
    msg.setText(message);
    qsender.send(msg);
}
/**
 * Method <code>close</code>
 * @exception JMSException if an error occurs
 */
public void close() throws JMSException {
	// Sender first, then session, then connection: inner objects before the ones that own them.
	qsender.close();
	qsession.close();
    qcon.close();  	
}
private final void initFields() {
	active = false;
}
public JMSOutAdapter() {
    initFields();
}
}
