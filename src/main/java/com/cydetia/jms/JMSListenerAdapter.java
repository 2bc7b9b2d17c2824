/*
 * Takes messages from a JMS queue located through JNDI and hands each one, as an event, to every
 * registered inbound listener. The container calls init first (logger, locale strings, work
 * manager, empty listener list) and then activate, which reads the parameter map, opens the queue
 * connection, session and receiver, and schedules a PollThread on the work manager. The poll
 * thread calls poll repeatedly; poll waits up to interval ms for a message, turns its text or
 * bytes into an XmlDocument, and dispatch passes one JMSEvent per listener. In threaded mode that
 * is scheduled work throttled by counter and counterLock, which WorkCounter keeps up to date;
 * otherwise it goes through doWork. passivate notifies listeners, releases the poll thread and
 * closes the connection, and destroy calls passivate while still active.
 */
package com.cydetia.jms;

import com.cydetia.adapters.IAdapterMetaData;
import com.cydetia.adapters.IInboundAdapter;
import com.cydetia.adapters.IInboundEventListener;
import com.cydetia.adapters.InboundEvent;
import com.cydetia.adapters.util.context.ContextImpl;
import com.cydetia.adapters.util.parameters.Descriptor;
import com.cydetia.adapters.util.parameters.Group;
import com.cydetia.adapters.util.parameters.Option;
import com.cydetia.adapters.util.parameters.Parameter;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.work.IWork;
import com.cydetia.common.work.IWorkListener;
import com.cydetia.common.work.IWorkManager;
import com.cydetia.common.work.WorkAdapter;
import com.cydetia.common.work.WorkEvent;
import com.cydetia.common.work.WorkException;
import com.melnero.idom.XmlDocument;
import com.melnero.util.LocaleStringManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JMSListenerAdapter implements IInboundAdapter {

    /**
     * The index in this array is the syncType value: REQUEST_RESPONSE 0, REQUEST_ACK 1, REQUEST 2.
     * The order must match the enum string in BuildDescriptor and the case labels in processReply.
     */
    private static final String[] SYNC_TYPE = {"REQUEST_RESPONSE", "REQUEST_ACK","REQUEST"};
    /**
     * In milliseconds. It serves as the receive timeout, the pause between polls, and the wait
     * step while dispatch is throttled.
     */
    private static final int DEFAULT_POLL_INTERVAL = 3000;
    private static final int DEFAULT_WORKER_LIMIT = 3;
    private static final int DEFAULT_RETRY_COUNT = 3;
    private static final int MODE_THREADED = 1;
    private static final int MODE_SEQUENCIAL = 2;

    private IWorkManager wm;
    /**
     * Stays null until init runs, so adding or removing listeners needs init first.
     */
    private List listeners;
    private IWork pollThread;
    private ILogger logger;
    /**
     * Holds the parameter descriptor XML, built once by BuildDescriptor and then reused.
     */
    private String DESCRIPTOR;
    private int interval;
    private int mode;
    private int limit;
    private int syncType;
    private boolean active;
    /**
     * The number of dispatch works started but not yet completed, maintained by WorkCounter. It is
     * read and written only while holding counterLock.
     */
    private int counter;
    private Object counterLock;
    private IWorkListener workCounter;
    private LocaleStringManager lsm;
    private String jndi_factory;
    private String jms_factory;
    private String queue_name;
    private String url;
    /**
     * The connection, session and receiver are created by setup during activate; passivate closes
     * the connection and clears qcon.
     */
    private QueueConnection qcon;
    private QueueSession qsession;
    private QueueReceiver qreceiver;
    private Message msg;


    public void addInboundEventListener(IInboundEventListener l) throws IllegalStateException {
        // No duplicate check is made, so a listener added twice gets each message twice.
        listeners.add(l);
    }

    public void removeInboundEventListener(IInboundEventListener l) throws IllegalStateException {
        listeners.remove(l);
    }

    public String parametersDescription() {
        BuildDescriptor();
        return DESCRIPTOR;
    }

    /**
     * The locale strings come from the "iwjmslocale" bundle for the config's locale. A load
     * failure or a null manager is logged as fatal and ends init with IllegalStateException.
     */
    public void init(IConfig config) throws IllegalArgumentException {
        logger = config.getContainerServices().getLogger();
        try {
            lsm = LocaleStringManager.getManager(this, "iwjmslocale", config.getLocale());
        } catch(Exception e) {
            logger.fatal("Problem loading LocaleStringManager.", e);
            throw new IllegalStateException(new StringBuffer("Problem loading LocaleStringManager. ").append(e.getMessage()).toString());
        }
        if(lsm == null) {
            logger.fatal("LocaleStringManager is null.");
            throw new IllegalStateException("LocaleStringManager is null. ");
        }
        wm = config.getContainerServices().getWorkManager();
        logger.info("init called.");
        listeners = new ArrayList();
    }

    /**
     * handleParameters must run first, because getInitialContext and setup read the factory, url
     * and queue fields it sets. Any lookup or connection failure is rethrown as
     * IllegalStateException while active is still false.
     */
    public void activate(Map parameters) throws IllegalStateException {
        active = false;
        logger.debug("activate called.");

        handleParameters(parameters);
        try {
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

        // Without a work manager no poll thread exists, so nothing is received, yet the adapter
        // still counts as active.
        if(wm != null) {
            workCounter = new WorkCounter(logger, this);
            startPollThread();
        } else {
            logger.warn("Work manager not available. Running in design mode only.");
        }
        active = true;
        logger.debug("activate done.");
    }

    public void passivate() {
        int size = listeners.size();
        // Listeners hear onPassivate before polling stops.
        for(int i=0;i<size;i++) {
            ((IInboundEventListener)listeners.get(i)).onPassivate();
        }
        logger.debug("passivate called.");
        // release only sets a flag; closing the connection ends the current receive.
        if(pollThread != null) {
            pollThread.release();
            logger.debug("pollThread released.");
        }
        active = false;
        try {
            if(qcon != null) qcon.close();
        } catch (JMSException j) {
            logger.error(new StringBuffer("JMS errors: ").append(j).toString());
        }
        // Clearing qcon stops a second passivate from closing the connection again.
        qcon = null;
    }

    public void destroy() {
        // Only an adapter still marked active is passivated.
        if(active) {
            logger.warn("Destroy called while adapter is active. Calling passivate.");
            passivate();
        }
    }

    public IAdapterMetaData getMetaData() {
        return new AdapterMetaData(lsm);
    }

    /**
     * Each event gets its own empty reply document and its own context over a fresh map. The
     * message document is the one poll built, so every listener of one poll shares it.
     */
    private static class JMSEvent extends InboundEvent {

        private IDocument message;
        private int syncType;
        private IContext context;
        private IDocument reply;

        public IContext getContext() {
            return context;
        }

        public IDocument getMessage() {
            return message;
        }

        public IDocument getReply() {
            return reply;
        }

        public int getSyncType() {
            return syncType;
        }

        private JMSEvent(IDocument message, int syncType) {
            super(message);
            this.message = message;
            this.syncType = syncType;
            reply = createDocument();
            Map ctxMap = new HashMap();
            context = new ContextImpl(ctxMap);
        }
    }

    /**
     * The parameter keys declared here (jndifactory, jmsfactory, jmsqueue, jndiurl, synctype,
     * interval, mode, limit) must match the keys handleParameters reads, and the mode value
     * "sequencial" must match its exact comparison there.
     */
    private final void BuildDescriptor() {
        Parameter parm = null;
        Option option = null;
        Group group = null;
        if(DESCRIPTOR == null) {
            if(DESCRIPTOR == null) {
                Descriptor descriptor = new Descriptor();
                option = descriptor.addOption(lsm.getString("option.1"));
                group = option.addGroup(lsm.getString("group.1"));
                parm = group.addParameter("jndifactory", lsm.getString("param.jndifactory.label"), "string");
                parm = group.addParameter("jmsfactory", lsm.getString("param.jmsfactory.label"), "string");
                parm = group.addParameter("jmsqueue", lsm.getString("param.queue.label"), "string"); //add a descriptor for queue name
                parm = group.addParameter("jndiurl", lsm.getString("param.url.label"), "string");

                group = option.addGroup(lsm.getString("group.2"));
                parm = group.addParameter("synctype", lsm.getString("param.synctype.label"), "enum");
                parm.setEnum("REQUEST_RESPONSE,REQUEST_ACK,REQUEST");

                group = option.addGroup(lsm.getString("group.3"));
                parm = group.addParameter("interval", lsm.getString("param.interval.label"), "int");
                parm.setDefault(String.valueOf(DEFAULT_POLL_INTERVAL));
                parm = group.addParameter("mode", lsm.getString("param.mode.label"), "enum");
                parm.setEnum("threaded,sequencial");
                parm = group.addParameter("limit", lsm.getString("param.limit.label"), "int");
                parm.setDefault(String.valueOf(DEFAULT_WORKER_LIMIT));
                DESCRIPTOR = descriptor.toXML();
            }
        }
    }

    /**
     * A missing jndifactory or jndiurl parameter leaves a null here, which Hashtable rejects with
     * NullPointerException; activate turns that into IllegalStateException.
     */
    private final InitialContext getInitialContext(String url) throws NamingException {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, jndi_factory);
        env.put(Context.PROVIDER_URL, url);
        return new InitialContext(env);
    }

    private final void setup(Context ctx, String queueName) throws NamingException, JMSException {
       // Look up the connection factory and the queue in JNDI
       QueueConnectionFactory qconFactory = (QueueConnectionFactory)ctx.lookup(jms_factory);
       qcon = qconFactory.createQueueConnection();
       // The session is non-transacted with AUTO_ACKNOWLEDGE, so a message is acknowledged once
       // receive returns it, before any listener has run.
       qsession = qcon.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
       Queue queue = (Queue) ctx.lookup(queueName);
       qreceiver = qsession.createReceiver(queue);
       // The queue connection delivers no messages until start is called, which is why it comes
       // last.
       qcon.start();
    }

    /**
     * In threaded mode the poll thread blocks while counter exceeds limit, rechecking on each
     * notifyAll from WorkCounter or every interval ms. With limit 3 it waits only while 4 or more
     * works are running, so a new one is still scheduled when 3 are running. Sequential mode calls
     * doWork without workCounter, so limit does not apply there.
     */
    private final void dispatch(IInboundEventListener listener, JMSEvent event) throws WorkException {
        if(mode == MODE_THREADED) {
            synchronized (counterLock) {
                while(counter > limit) {
                    logger.debug("Thread counter is greater than limit.");
                    try {
                        // An interrupt only ends this wait; the loop checks the counter again.
                        counterLock.wait(interval);
                    } catch (InterruptedException ie) { }
                }
            }
            wm.scheduleWork(new DispatchThread(this, listener, event), Long.MAX_VALUE, event.getContext(), workCounter);
        } else { // MODE_SEQUENCIAL
            wm.doWork(new DispatchThread(this, listener, event));
        }
    }

    /**
     * Listeners receive onActivate only after the poll thread has been scheduled. If scheduling
     * fails, active is cleared and the IllegalStateException propagates out of activate.
     */
    private final void startPollThread() {
        pollThread = new PollThread(this);
        try {
            wm.scheduleWork(pollThread);
            int size = listeners.size();
            for(int i=0;i<size;i++) {
                ((IInboundEventListener)listeners.get(i)).onActivate();
            }
        } catch(WorkException we) {
            active = false;
            logger.error("PollThread not created. Adapter not activated.");
            throw new IllegalStateException(new StringBuffer("Problem starting pollThread ").append(we.getMessage()).toString());
        }
        logger.info("pollThread started.");
    }

    private final void poll() {
        IDocument message = new com.melnero.idom.XmlDocument();
        String msgText = null;
        byte[] msgByte = null;

        // With no listeners, poll returns before receiving anything, so messages stay on the
        // queue.
        if(listeners.size() <= 0) {
            logger.debug("Aborted poll. No listeners registered.");
            return;
        }

        try {
            // waits at most interval ms, so that a release takes effect
            msg = qreceiver.receive(interval);
            if(msg != null) {
                if(msg instanceof TextMessage) {
                    msgText = ((TextMessage)msg).getText();
                } else if(msg instanceof BytesMessage) {
                    int writeIndex = 0;
                    byte[] buffer = new byte[2048];
                    byte[] body = new byte[0];
                    BytesMessage bytesMessage = (BytesMessage) msg;
                    try {
                        // Reads the body in 2048-byte chunks, copying into a larger array each
                        // time. A 5000-byte body reads 2048, 2048 and 904 bytes and then gets -1,
                        // giving lengths 2048, 4096 and 5000. If a read fails, the bytes gathered
                        // so far are kept.
                        while (true) {
                            int numBytesRead = bytesMessage.readBytes(buffer);
                            if (numBytesRead == -1) {
                                break;
                            }
                            byte[] tmp = new byte[body.length + numBytesRead];
                            System.arraycopy(body, 0, tmp, 0, body.length);
                            System.arraycopy(buffer, 0, tmp, body.length, numBytesRead);
                            body = tmp;
                        }
                    } catch (JMSException jmse) {
                        logger.error(new StringBuffer("Problem reading bytemessage ").append(jmse.getMessage()).toString());;
                    }
                    msgByte = body;
                } else {
                    // Messages that are neither text nor bytes are passed on as their toString
                    // text.
                    msgText = msg.toString();
                }
                if(msgByte != null || msgText != null) {
                    if(msgByte == null) {
                        // getBytes without an argument encodes with the platform default charset.
                        message.setBytes(msgText.getBytes());
                        logger.info(new StringBuffer("Message is: ").append(msgText).toString());
                    } else {
                        message.setBytes(msgByte);
                        logger.info(new StringBuffer("Message is: ").append(msgByte).toString());
                    }
                }
            }
        } catch (JMSException j) {
            j.printStackTrace();
            logger.error(new StringBuffer("Problem with JMS ").append(j.getMessage()).toString());
            return;
        }

        // nothing came within the interval
        if(msg == null) {
            return;
        }
        try {
            // Each listener gets a new event over the same message; in threaded mode each dispatch
            // may block on the limit before the next listener is reached.
            int size = listeners.size();
            for(int j=0;j<size;j++) {
                IInboundEventListener listener = (IInboundEventListener)listeners.get(j);
                dispatch(listener, new JMSEvent(message, syncType));
            }
        } catch (WorkException we) {
            logger.error(new StringBuffer("Problem dispatching work ").append(we.getMessage()).toString());
        } catch (Exception e) {
            logger.info(new StringBuffer("Problem getting message ").append(e.getMessage()).toString(), e);
        }
    }

    private static final IDocument createDocument() {
        IDocument doc = new com.melnero.idom.XmlDocument();
        return doc;
    }

    /**
     * release only sets a volatile flag, which run checks between polls. Stopping can therefore
     * take up to one receive timeout plus one pause of interval ms, unless closing the connection
     * ends the receive sooner.
     */
    private static class PollThread implements IWork {

        private volatile boolean releaseRequested;
        private JMSListenerAdapter adapter;

        /**
         * Loops until release is requested.
         */
        public void run() {
            while (!releaseRequested()) {
                try {
                    adapter.poll();
                } catch (Throwable t) {
                    adapter.logger.warn("Polling failed. Check traces.");
                }
                synchronized (this) {
                    try {
                        wait(adapter.interval);
                    } catch (InterruptedException ie) { }
                }
            }
            if(adapter.active) {
                adapter.logger.error("Poll thread released outside adapter passivate.");
            }
        }

        public synchronized void release() {
            releaseRequested = true;
        }

        private final synchronized boolean releaseRequested() {
            return releaseRequested;
        }

        private final void initFields() {
            releaseRequested = false;
        }

        private PollThread(JMSListenerAdapter adapter) {
            initFields();
            this.adapter = adapter;
        }
    }

    /**
     * Registered only through the threaded scheduleWork call. Every start and completion changes
     * counter under counterLock and wakes a dispatch that is waiting on the limit.
     */
    private static class WorkCounter extends WorkAdapter {

        private ILogger logger;
        private JMSListenerAdapter adapter;

        public void workStarted(WorkEvent e) {
            // counter is updated under counterLock, and waiting dispatch calls are notified.
            synchronized (adapter.counterLock) {
                adapter.counter += 1;
                adapter.counterLock.notifyAll();
            }
        }

        public void workCompleted(WorkEvent e) {
            synchronized (adapter.counterLock) {
                adapter.counter -= 1;
                adapter.counterLock.notifyAll();
            }
        }

        private WorkCounter(ILogger logger, JMSListenerAdapter adapter) {
            this.logger = logger;
            this.adapter = adapter;
        }
    }

    /**
     * run delivers the event to one listener and then runs processReply on the same work. release
     * does nothing, so a running dispatch cannot be cut short.
     */
    private static class DispatchThread implements IWork {

        private JMSListenerAdapter adapter;
        private IInboundEventListener listener;
        private InboundEvent event;

        public void run() {
            listener.onMessage(event);
            processReply();
        }

        public void release() { }

        private final void processReply() {
            try {
                switch(adapter.syncType) {
                    // REQUEST_RESPONSE
                    case 0:

                        break;
                    // REQUEST_ACK
                    case 1:

                        break;
                    // REQUEST
                    default:

                        break;

                }
            } catch (Exception e) {
                adapter.logger.error(new StringBuffer("Problem processing reply: ").append(e.getMessage()).toString(), e);
            }
        }

        private DispatchThread(JMSListenerAdapter adapter, IInboundEventListener listener, JMSEvent event) {
            this.adapter = adapter;
            this.event = event;
            this.listener = listener;
        }
    }

    /**
     * An interval that is missing or not a number falls back to 3000; for example "abc" throws
     * NumberFormatException inside the try. mode switches only on the exact value "sequencial" and
     * otherwise stays as it was. synctype is matched ignoring case, so "request_ack" gives 1, and
     * an unknown value keeps the previous syncType. limit is parsed only in threaded mode, with
     * the same fallback to 3.
     */
    private final void handleParameters(Map parameters) {
        try {
            //retrieve interval parameter
            String strInterval = (String)parameters.get("interval");
            interval = Integer.valueOf(strInterval).intValue();
        } catch (Exception e) {
            interval = DEFAULT_POLL_INTERVAL;
            logger.warn(new StringBuffer("Invalid interval provided. Using default : ").append(interval).toString());
        }
        jndi_factory = (String)parameters.get("jndifactory");
        jms_factory = (String)parameters.get("jmsfactory");
        queue_name = (String)parameters.get("jmsqueue");
        url = (String)parameters.get("jndiurl");
        logger.info(new StringBuffer("jndi_factory: ").append(jndi_factory).toString());
        logger.info(new StringBuffer("jms_factory: ").append(jms_factory).toString());
        logger.info(new StringBuffer("queue_name: ").append(queue_name).toString());
        logger.info(new StringBuffer("url: ").append(url).toString());

        //retrieve mode parameter
        String strMode = (String)parameters.get("mode");
        if((strMode != null)&&(strMode.equals("sequencial"))) {
            mode = MODE_SEQUENCIAL;
            logger.info("Using sequential mode.");
        }

        // retrieve sync type parameter
        String strSyncType = (String)parameters.get("synctype");
        if(strSyncType != null) {
            for(int i=0;i<SYNC_TYPE.length;i++) {
                if(strSyncType.equalsIgnoreCase(SYNC_TYPE[i])) {
                    syncType = i;
                    break;
                }
            }
            logger.info(new StringBuffer("Using sync type: ").append(strSyncType)
                                                             .append(" (").append(syncType).append(").").toString());
        }

        //if mode is MODE_THREADED(1), then retrieve limit parameter
        if(mode == MODE_THREADED) {
            try  {
                String strLimit = (String)parameters.get("limit");
                limit = Integer.valueOf(strLimit).intValue();
            } catch (Exception e) {
                limit = DEFAULT_WORKER_LIMIT;
                logger.warn(new StringBuffer("Invalid threaded limit provided. Using default : ").append(limit).toString());
            }
        }
    }

    /**
     * counterLock is created once here, so every dispatch call and WorkCounter synchronize and
     * wait on the same object.
     */
    private final void initFields() {
        interval = DEFAULT_POLL_INTERVAL;
        mode = MODE_THREADED;
        limit = DEFAULT_WORKER_LIMIT;
        syncType = 0;
        active = false;
        counter = 0;
        counterLock = new Object();
    }

    public JMSListenerAdapter() {
        initFields();
    }
}
