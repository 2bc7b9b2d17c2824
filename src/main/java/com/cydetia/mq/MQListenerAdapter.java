/*
 * Listens on one MQ request queue and turns each message into an inbound event for the registered
 * listeners. activate reads the parameters and starts up to limit Worker jobs on the container's
 * work manager. Each Worker holds its own queue manager connection, gets messages under syncpoint
 * with a wait, strips known leading headers, builds a document and hands an MQEvent to every
 * listener, then commits. Depending on the sync type, a reply or an acknowledgement goes to the
 * message's reply-to queue, and failures go to the dead letter queue. init must run before
 * listeners are added or activate is called; passivate releases every worker and blocks until the
 * shared active-worker count, guarded by synchO, drops to zero.
 */
package com.cydetia.mq;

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
import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.melnero.idom.XmlDocument;
import com.melnero.util.LocaleStringManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the configuration parsed by activate and shared by every Worker; Worker is an inner class,
 * so it reads these fields directly as well as through adapter.
 */
public final class MQListenerAdapter implements IInboundAdapter {
  private IWorkManager wm;
  /**
   * Created in init, so listeners can only be added or removed after init has run.
   */
  private List listeners;
  private ILogger logger;
  /**
   * Workers started by startWorkerThread, kept so passivate can release each one.
   */
  private List workersList;
  /**
   * Number of workers holding an open MQ connection; it is changed and read only under synchO, and
   * passivate waits for it to reach zero.
   */
  private int activeWorkers;
  private Object synchO;
  /**
   * Parameter descriptor XML, built on the first request and reused afterwards.
   */
  private String DESCRIPTOR;
  /**
   * Wait time for each get, in milliseconds as MQ's wait interval; the 3000 default waits up to
   * three seconds for a message.
   */
  private int interval;
  private int mode;
  private int limit;
  /**
   * Index set by handleParameters; run dispatches on 0, 1 and 2, and initFields starts it at 2.
   */
  private int syncType;
  private boolean xmlDocType;
  /**
   * True only between a successful activate and passivate; Worker.run logs an error if it stops
   * while this is still true.
   */
  private boolean active;
  private int counter;
  private IWorkListener workCounter;
  private LocaleStringManager lsm;
  private String qmanagerParm;
  private String hostParm;
  private String portParm;
  private String channelParm;
  private String requestQueueParm;
  private String xmlDocTypeParm;
  /**
   * Set to this by the constructor; Worker and MQEvent code reach adapter state through it.
   */
  private MQListenerAdapter adapter;
  private static final int DEFAULT_POLL_INTERVAL = 3000;
  private static final int DEFAULT_WORKER_LIMIT = 3;
  private static final int DEFAULT_RETRY_COUNT = 3;
  private static final int MODE_THREADED = 1;
  private static final int MODE_SEQUENTIAL = 2;

  private static final IDocument createNewDocument() {
    return new XmlDocument();
  }

  /**
   * Event handed to listeners: the parsed request document, the sync type, a context backed by
   * ctxMap, and an empty reply document whose root XML run sends back after the listeners return
   * when the sync type is 0.
   */
  private static class MQEvent extends InboundEvent {
    private IDocument message;
    private int syncType;
    private IContext context;
    private IDocument reply;
    private byte MsgId[];
    private byte CorrelId[];
    private byte GroupId[];
    byte messageBytes[];
    Map ctxMap;

    public IContext getContext() {
      return context;
    }

    public void setContextProperty(String name, Object o) {
      // Adapter-specific names are stored with an iwmq. prefix, so CorrelId is kept as
      // iwmq.CorrelId and must be read back through getContextProperty or with the prefix.
      ctxMap.put("iwmq." + name , o);
    }

    public Object getContextProperty(String name) {
      String gn = "iwmq." + name;
      return ctxMap.get(gn);
    }

    /**
    Sets a context property under the given name as is, without the iwmq. prefix.
    This allows direct setting of standard properties, for example
    setStandardContextProperty("iwaf.adapterMessageId", value)
    */
    public void setStandardContextProperty(String name, Object o) {
      ctxMap.put(name, o);
    }

    public Object getStandardContextProperty(String gn) {
      return ctxMap.get(gn);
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

    public String toString() {
      return "MQEvent:[message=" + message.getRootXML() + "];[syncType=" + syncType + "]";
    }

    /**
     * ctxMap must exist before the constructor builds the context on it, which is why this runs
     * first.
     */
    private final void initFields() {
      MsgId = null;
      CorrelId = null;
      GroupId = null;
      ctxMap = new HashMap();
    }

    private final MQListenerAdapter adapter;

    private MQEvent(MQListenerAdapter adapter, IDocument message, int syncType) {
      super(message);
      this.adapter = adapter;
      initFields();
      this.message = message;
      this.syncType = syncType;
      reply = MQListenerAdapter.createNewDocument();
      context = new ContextImpl(ctxMap);
    }
  }

  public final void addInboundEventListener(IInboundEventListener l) throws IllegalStateException {
    listeners.add(l);
  }

  public final void removeInboundEventListener(IInboundEventListener l) throws IllegalStateException {
    listeners.remove(l);
  }

  /**
   * Work listener that moves the adapter's counter up as work starts and down as it completes.
   */
  private static class WorkCounter extends WorkAdapter {
    private ILogger logger;
    private MQListenerAdapter adapter;

    public void workStarted(WorkEvent e) {
      adapter.counter++;
    }

    public void workCompleted(WorkEvent e) {
      adapter.counter--;
    }

    private WorkCounter(ILogger logger, MQListenerAdapter adapter) {
      this.logger = logger;
      this.adapter = adapter;
    }
  }

  /**
   * Builds the descriptor on the first call, which needs the locale manager that init loads.
   */
  public final String parametersDescription() {
    BuildDescriptor();
    return DESCRIPTOR;
  }

  /**
   * The logger is taken first so a locale-manager failure can be logged; any failure or a null
   * manager ends init with IllegalStateException. The work manager may be null, which activate
   * treats as design mode.
   */
  public final void init(IConfig config) throws IllegalArgumentException {
    logger = config.getContainerServices().getLogger();
    try {
      lsm = LocaleStringManager.getManager(this, "iwmqlocale",
          config.getLocale());
    } catch (Exception m) {
      logger.fatal("Problem loading LocaleStringManager.", m);
      throw new IllegalStateException("Problem loading LocaleStringManager. " + m.getMessage());
    }
    if (lsm == null) {
      logger.fatal("LocaleStringManager is null.");
      throw new IllegalStateException("LocaleStringManager is null. ");
    }
    wm = config.getContainerServices().getWorkManager();
    logger.info("init called.");
    listeners = new ArrayList();
  }

  /**
   * One polling job with its own queue manager connection and request-queue handle; construction
   * connects and counts the worker active, and run undoes both once released. formatName, the
   * reply-to names and the id arrays are overwritten by each poll and read by sendReply and send
   * for that same message.
   */
  private class Worker implements IWork {
    private MQQueueManager qm;
    private MQQueue requestQueue;
    private String formatName;
    private String replyToQueueName;
    private String replyToQueueManagerName;
    private byte correlationId[];
    private byte messageId[];
    /**
     * Set by release from the passivate thread and checked by run once per loop.
     */
    volatile boolean releaseRequested;

    /**
     * Each pass polls once, dispatches any event, then commits; only after release does it close
     * the queue, disconnect and lower the active count that passivate waits on.
     */
    public void run() {
      while ((!releaseRequested())) {     //run until passivate is called on the listener
          MQEvent mqEvent = null;
        try {
          mqEvent = pollForEvent();
          logger.debug("mqEvent received, " + mqEvent);
          if (mqEvent != null) {
            //dispatch according to the sync type
            switch (adapter.syncType) {
            // Listeners run first so they can fill the reply document, which is then sent to the
            // reply-to queue.
            case 0:
              logger.debug("SYNCTYPE_REQUEST_RESPONSE");
              // Listeners are called in registration order on this worker's thread.
              for (int j = 0, size = listeners.size(); j < size; j++) {
                IInboundEventListener listener = (IInboundEventListener)listeners.
                    get(j);
                listener.onMessage(mqEvent);
              }
              //send the reply now
              sendReply(mqEvent.getReply().getRootXML(), mqEvent);
              break;
            case 1:
              //send an ack right now, then tell the listeners as for REQUEST
              logger.debug("SYNCTYPE_REQUEST_ACK");
              // With no break, case 1 continues into case 2, so the listeners run after the fixed
              // acknowledgement is sent; because send commits, the request get is committed before
              // they run.
              sendReply("<root>GOT IT</root>", mqEvent);
            case 2:
              //dont send anything, just tell other listeners
              logger.debug("SYNCTYPE_REQUEST");
              for (int j = 0, size = listeners.size(); j < size; j++) {
                IInboundEventListener listener = (IInboundEventListener)listeners.
                    get(j);
                listener.onMessage(mqEvent);
              }
              break;
            }
          }
        } catch (Exception e) {
          // Any exception from a listener or a reply sends the event's bytes, or fixed error text,
          // to the dead letter queue, and the loop continues.
          adapter.logger.error("Could not process MQ event.", e);
          handleError(mqEvent);
        }

        try {
          // Ends the unit of work opened by the syncpoint get, removing the consumed message and
          // making any syncpoint puts visible; a failed commit is logged and polling goes on.
          qm.commit();
        }
        catch (MQException mqe) {
          adapter.logger.error("Exception committing mq manager.", mqe);
        }

      }

      // passivate clears active before releasing the workers, so this logs only when the release
      // came some other way.
      if (adapter.active) {
            adapter.logger.error("Poll thread released outside adapter passivate.");
      }
      try {
        requestQueue.close();
      }
      catch (MQException mqe) {
        adapter.logger.error("Exception closing request queue.", mqe);
      }
      try {
        qm.disconnect();
      }
      catch (MQException mqe) {
        adapter.logger.error("Exception disconnecting mq manager.", mqe);
      }
      // Must stay last: passivate blocks until this count reaches zero.
      adapter.subtractFromActive();
    }

    /**
     * Only sets the flag; the worker sees it after its current get returns, which can take up to
     * interval milliseconds.
     */
    public synchronized void release() {
      releaseRequested = true;
    }

    private final synchronized boolean releaseRequested() {
      return releaseRequested;
    }

    /**
     * Prepares the client connection from host, port and channel, connects to the named queue
     * manager and opens the request queue for shared input; every failure is logged and rethrown,
     * so the Worker constructor fails before counting itself active.
     */
    private final void setupMQ() throws MQException, Exception {
      MQException.log = null;
      if (!MQCommon.setupClient(hostParm, portParm, channelParm, logger)) {
          throw new Exception("Cannot construct MQ client");
      }
      int openOptionsForInput = MQC.MQOO_INQUIRE | MQC.MQOO_FAIL_IF_QUIESCING |
          MQC.MQOO_INPUT_SHARED | MQC.MQOO_FAIL_IF_QUIESCING;
      try {
        qm = new MQQueueManager(qmanagerParm);
      }
      catch (MQException mqe) {
        // Reason codes 6000, 2059 and 2058 get their own log lines; every MQException is rethrown
        // either way.
        if (mqe.reasonCode == 6000) {
          logger.fatal("One or more MQ Series libraries could not be loaded (6000)");
        }
        else if (mqe.reasonCode == 2059) {
          logger.fatal("Queue Manager " + qmanagerParm +
                       " not available (2059)");
        }
        else if (mqe.reasonCode == 2058) {
          logger.fatal("Queue Manager " + qmanagerParm +
                       " name not valid (2058)");
        }
        throw mqe;
      }
      catch (Exception e) {
        logger.fatal("can't create queue mgr. Check classpath: " + e);
        throw e;
      }

      catch (Error e) {
        // Errors such as missing classes are caught as well, logged and rethrown.
        logger.fatal("error creating queue mgr. Check classpath: " + e);
        throw e;
      }
      try {
        requestQueue = qm.accessQueue(requestQueueParm, openOptionsForInput,
                                   qmanagerParm, null, null);
      }
      catch (Exception e) {
        logger.fatal("can't access queue " + requestQueueParm + ": " + e);
        throw e;
      }
    }

    /**
     * Gets one message, strips known headers, builds the document by type and fills the event
     * context. Null means there is nothing to dispatch: no listeners, no message within interval,
     * an MQ failure, or bad data that was already sent to the dead letter queue.
     */
    private final MQEvent pollForEvent() {
      IDocument message = createNewDocument();
      // With no listeners no get is done, so messages stay on the queue.
      if (listeners.size() <= 0) {
        //nowhere for message to go, return
        logger.debug("Aborted poll for event. No listeners registered.");
        return null;
      }
      MQMessage requestMessage = new MQMessage();
      MQEvent mqEvent = new MQEvent(adapter, message, adapter.syncType);
      byte[] b = null;
      try {
        // The version 2 descriptor carries the group id that is copied into the context below.
        requestMessage.setVersion(MQC.MQMD_VERSION_2);
        // reset the ids so that any message on the queue is matched
        requestMessage.messageId = MQC.MQMI_NONE;
        requestMessage.correlationId = MQC.MQMI_NONE;
        requestMessage.groupId = MQC.MQMI_NONE;

        MQGetMessageOptions gmo = new MQGetMessageOptions();

        //wait, get under syncpoint, fail if quiescing and convert the data
        gmo.options = MQC.MQGMO_WAIT | MQC.MQGMO_FAIL_IF_QUIESCING |
            MQC.MQGMO_SYNCPOINT | MQC.MQGMO_CONVERT;
        //set the interval here
        gmo.waitInterval = interval;
        try {
          //throws if no message available, suppress exception logging
          MQException.log = null;
          requestQueue.get(requestMessage, gmo);
          MQException.log = null;
        }
        catch (MQException ex) {
          int completionCode = ex.completionCode;
          int reasonCode = ex.reasonCode;

          // A warning completion keeps the message and processes it; a failure returns null, with
          // reason 2033 treated as the quiet no-message case.
          if (completionCode == 1) //complete warning, log and continue
          {
            logger.debug("MQ warning received: " + ex.getMessage());
          }
          else //failed
          {
            if (reasonCode == 2033) //no message available, do nothing
            {
              return null;
            }
            //otherwise log the error
            logger.fatal("MQ operation error " + ex.getMessage());
            return null;
          }
        }
        //if no data on the queue
        int messageLength  = requestMessage.getMessageLength();
        //this should never happen
        if (messageLength == 0) {
          // The commit removes the empty message from the queue so it is not got again.
          try {
            logger.warn("MQ message with no data received, deleted.");
            qm.commit();
            return null;
          }
          catch (MQException mqe) {
            //shouldnt happen
            logger.fatal("MQ commit error " + mqe.getMessage());
            return null;
          }

        }
        // The request ids are copied into the worker's 24-byte arrays; an XQH header can overwrite
        // them below, and both arrays are later stored in the context for send.
        b = new byte[ messageLength ];
        //get the correlation id of the request message and use it for the response message
        System.arraycopy(requestMessage.correlationId, 0,
                         correlationId, 0, 24);

        //get the message id
        System.arraycopy(requestMessage.messageId, 0,
                         messageId, 0, 24);
        try {
          //get the bytes out of the message
          requestMessage.readFully(b);
        }
        catch (IOException mqe) {
          //shouldnt happen
          logger.fatal("MQ read error " + mqe.getMessage());
          handleError(b, mqEvent);
          return null;
        }
        // received keeps the full message so that a header-parsing failure can send the original
        // bytes to the dead letter queue.
        byte[] received = b;
        // Format names are eight space-padded characters, which is why the comparisons below carry
        // trailing spaces.
        formatName = requestMessage.format;
        //peek for headers and strip them until none is left
        while (true) {
          // Each header test matches the first four bytes against one signature paired with the
          // current format name, or against a second signature on its own. Each strip returns the
          // data after one header and sets formatName from that header, so chained headers come
          // off one by one; a null return or fewer than four bytes ends the loop. A 100-byte
          // buffer starting with an MDE header leaves 28 bytes for the next check.
          if (b == null || b.length < 4) {
            break;
          }
          //check for rfh2 header and strip it
          if (
              (formatName.equals("MQHRF2  ") &&
               (b[ 0 ] == 0x52 && b[ 1 ] == 0x46 && b[ 2 ] == 0x48 && b[ 3 ] == 0x20)) ||
              ((b[ 0 ] & 0xff) == 0xD9 && (b[ 1 ] & 0xff) == 0xC6 && (b[ 2 ] & 0xff) == 0xC8 && b[ 3 ] == 0x40)) {
            //rfh2 header present
            byte[] bb = processRfh2(b);
            b = bb;
            continue;
          }
          //check for IMS header and strip it
          if (
              (formatName.equals("MQIIH   ") &&
               (b[ 0 ] == 0x49 && b[ 1 ] == 0x49 && b[ 2 ] == 0x48 && b[ 3 ] == 0x20)) ||
              ((b[ 0 ] & 0xff) == 0xC9 && (b[ 1 ] & 0xff) == 0xC9 && (b[ 2 ] & 0xff) == 0xC8 && b[ 3 ] == 0x40)) {
            //IIH header present
            byte[] bb = processIih(b);
            b = bb;
            continue;
          }
          //check for xqh header and strip it
          if ( (formatName.equals("MQXMIT  ") &&
                  (b[ 0 ] == 0x58 && b[ 1 ] == 0x51 && b[ 2 ] == 0x48 &&
                   b[ 3 ] == 0x20)) ||
                 ((b[ 0 ] & 0xff) == 0xE7 && (b[ 1 ] & 0xff) == 0xD8 && (b[ 2 ] & 0xff) == 0xC8 && b[ 3 ] == 0x40)) {
            //XQH header present
            byte[] bb = processXqh(b);
            b = bb;
            continue;
          }
          //check for mde header and strip it
          if ( (formatName.equals("MQHMDE  ") && b[ 0 ] == 0x4D && b[ 1 ] == 0x44 &&
                   b[ 2 ] == 0x45 &&
                   b[ 3 ] == 0x20) || ((b[ 0 ] & 0xff) == 0xD4 && (b[ 1 ] & 0xff) == 0xC4 && (b[ 2 ] & 0xff) == 0xC5 && b[ 3 ] == 0x40)) {
            //MDE header present
            byte[] bb = processMde(b);
            b = bb;
            continue;
          }
          break;
        }

        // A truncated header or one with a bad length yields null, so the untouched original goes
        // to the dead letter queue.
        if (b == null) {
          logger.warn("Message contains no data.");
          handleError(received, mqEvent);
          return null;
        }
        // Decoded with the platform default charset.
        String xmlMsg = new String(b);
        logger.debug("new message:\n" + xmlMsg);

        // With xmlDocType the text is parsed as XML; otherwise MQSTR data becomes characters and
        // any other format stays raw bytes.
        if (adapter.xmlDocType) {
          try {
            logger.debug("Creating xml document.");
            message.setRootXML(xmlMsg);
          }
          catch (Exception e) {
            logger.fatal("Exception setting xml root into the document, " +
                         e.getMessage());
            handleError(b, mqEvent);
            return null;
          }
        }
        else {
          if (formatName.equals("MQSTR   ")) {
            logger.debug("Creating character document.");
            message.setChars(xmlMsg.toCharArray());
          }
          else {
            logger.debug("Creating byte document.");
            message.setBytes(b);
          }
        }
        logger.debug("Document created: /n" + message);

        //set various properties
        logger.debug("Setting message-related context properties:");
        logger.debug("...ADAPTER_MSGID = " + messageId);
        // The ids go in as byte arrays; send reads them back to stamp the reply or dead letter
        // message with the request's ids.
        mqEvent.setStandardContextProperty("iwaf.adapterMessageId",
                                           messageId);
        logger.debug("...CorrelId = " + correlationId);
        mqEvent.setContextProperty("CorrelId", correlationId);
        logger.debug("...GroupId = " + requestMessage.groupId);
        mqEvent.setContextProperty("GroupId", requestMessage.groupId);
        // The reply-to names are also kept on the worker, where sendReply reads them.
        replyToQueueName = requestMessage.replyToQueueName;
        logger.debug("...ReplyToQ = " + replyToQueueName);
        mqEvent.setContextProperty("ReplyToQ", replyToQueueName);
        replyToQueueManagerName = requestMessage.replyToQueueManagerName;
        logger.debug("...ReplyToQMgr = " + replyToQueueManagerName);
        mqEvent.setContextProperty("ReplyToQMgr", replyToQueueManagerName);
        //put the bytes in the event (for error handling)
        mqEvent.messageBytes = b;
        logger.debug("mqEvent ready for processing.");
        return mqEvent;
      }
      catch (IOException e) {
        // b is still null if the failure came before the buffer was allocated; the one-argument
        // handleError then supplies the fixed error text, since messageBytes is not set yet.
        logger.fatal("MQ IO Exception " + e.getMessage());
        if (b != null) {
          handleError(b, mqEvent);
        }
        else {
          handleError(mqEvent);
        }
        return null;
      }
      catch (MQException e) {
        logger.fatal("MQ error " + e.getMessage());
        handleError(b, mqEvent);
        return null;
      }

    }

    /**
     * Reads the header length big-endian from bytes 8 to 11 and returns the bytes after it, or
     * null when the buffer is under 36 bytes or the length is below 36 or past the end; it also
     * sets formatName from the eight bytes at offset 20. With a 200-byte buffer and a length of
     * 120, it returns the last 80 bytes.
     */
    private final byte[] processRfh2(byte[] b) {

      if (b.length < 36) {
        logger.warn("RFH2 header is truncated.");
        return null;
      }
      //RFH2 buffer length
      int length = ((b[ 8 ] & 0xff) * 0x1000000) + ((b[ 9 ] & 0xff) * 0x10000) +
          ((b[ 10 ] & 0xff) * 0x100) + (b[ 11 ] & 0xff);
      if (length < 36 || length > b.length) {
        logger.warn("RFH2 header length " + length + " is invalid.");
        return null;
      }
      int messageDataLength = b.length - length;
      formatName = new String(b, 20, 8);
      logger.debug("Format following RFH2 header: " + formatName);

      //header encoding at offset 32
      int utfEncoding = ((b[ 32 ] & 0xff) * 0x1000000) +
          ((b[ 33 ] & 0xff) * 0x10000) +
          ((b[ 34 ] & 0xff) * 0x100) + (b[ 35 ] & 0xff);

      String headerEncoding = null;
      // 1208 and any unlisted value decode the folders as UTF-8; the three other listed values
      // decode them as UTF-16.
      switch (utfEncoding) {
      case 1208: //utf-8
        headerEncoding = "UTF-8";
        break;
      case 1200:
      case 13488:
      case 17584:
        headerEncoding = "UTF-16";
        break;
      default:
        headerEncoding = "UTF-8";
        break;
      }
      logger.debug("Header encoding is " + headerEncoding);
      // go thru the folders in the headers (NameValueData), looking for <usr>
      int xmlDocOffset = -1;
      int xx; //index
      xx = 36; //first folder
      int lenx = 0;
      String xstring = "";
      // Folders start at 36, each a 4-byte big-endian length followed by its text; the scan stops
      // at the header end, at a folder length that would run past it, or at the first folder
      // containing <usr>. With a header length of 120, the first folder may be at most 80 bytes.
      while (xx + 4 <= length) {
        lenx = ((b[ xx ] & 0xff) * 0x1000000) + ((b[ xx + 1 ] & 0xff) * 0x10000) +
            ((b[ xx + 2 ] & 0xff) * 0x100) + (b[ xx + 3 ] & 0xff);
        logger.debug("folder length is: " + lenx);
        if (lenx < 0 || lenx > length - xx - 4) {
          logger.warn("RFH2 folder length " + lenx + " is invalid.");
          break;
        }

        try {
          xstring = new String(b, xx + 4, lenx, headerEncoding);
          logger.debug("folder string is: " + xstring);
        }
        catch (UnsupportedEncodingException ue) {
          logger.error("Exception creating string with encoding: " +
                       headerEncoding + ", " + ue.getMessage());
        }
        xmlDocOffset = xstring.indexOf("<usr>");
        if (xmlDocOffset >= 0) { //found it
          break;
        }
        xx = xx + lenx + 4; //next folder
      }
      //get the message data length
      logger.debug("message data length: " + messageDataLength);
      logger.debug("message length with rfh2 header: " + b.length);
      logger.debug("rfh2 header length: " + length);

      byte[] bb = new byte[ messageDataLength ];
      System.arraycopy(b, length, bb,
                       0, messageDataLength);
      return bb;
    }

    /**
     * Same length rule as RFH2 but with a 28-byte minimum; the next format is again read at offset
     * 20.
     */
    private final byte[] processIih(byte[] b) {

      if (b.length < 28) {
        logger.warn("IIH header is truncated.");
        return null;
      }
      //IIH buffer length
      int iihLength = ((b[ 8 ] & 0xff) * 0x1000000) + ((b[ 9 ] & 0xff) * 0x10000) +
          ((b[ 10 ] & 0xff) * 0x100) + (b[ 11 ] & 0xff);
      if (iihLength < 28 || iihLength > b.length) {
        logger.warn("IIH header length " + iihLength + " is invalid.");
        return null;
      }
      int messageDataLength = b.length - iihLength;
      formatName = new String(b, 20, 8);
      logger.debug("Format following IIH header: " + formatName);

      //get the message data length
      byte[] bb = new byte[ messageDataLength ];
      System.arraycopy(b, iihLength, bb,
                       0, messageDataLength);
      return bb;
    }

    /**
     * XQH is taken as a fixed 428 bytes; the next format sits at 136, and the message and
     * correlation ids at 152 and 176 replace the request's ids on the worker.
     */
    private final byte[] processXqh(byte[] b) {

      //XQH header length is fixed
      int xqhLength = 428;
      if (b.length < xqhLength) {
        logger.warn("XQH header is truncated.");
        return null;
      }
      int messageDataLength = b.length - xqhLength;
      formatName = new String(b, 136, 8);
      logger.debug("Format following XQH header: " + formatName);
      //grab some fields
      //get the msgid
      System.arraycopy(b, 152, messageId, 0, 24);

      //get the correlid
      System.arraycopy(b, 176, correlationId, 0, 24);

      //get the message data length
      byte[] bb = new byte[ messageDataLength ];
      System.arraycopy(b, xqhLength, bb,
                       0, messageDataLength);
      return bb;
    }

    /**
     * MDE is taken as 72 bytes with the next format at offset 20; a 72-byte message leaves an
     * empty array, which ends header stripping with an empty payload.
     */
    private final byte[] processMde(byte[] b) {
      //hardcode the mde format header at 72
      int mdeLength = 72;
      if (b.length < mdeLength) {
        logger.warn("MDE header is truncated.");
        return null;
      }
      int messageDataLength = b.length - mdeLength;
      //get the target format
      formatName = new String(b, 20, 8);
      logger.debug("Format following MDE header: " + formatName);
      byte[] bb = new byte[ messageDataLength ];
      System.arraycopy(b, mdeLength, bb,
                       0, messageDataLength);
      return bb;
    }

    /**
     * Puts the bytes on the SYSTEM.DEAD.LETTER.QUEUE of the adapter's queue manager, carrying the
     * event's ids when present; an open or put failure is only logged, so the caller carries on.
     */
    private final void handleError(byte[] b, MQEvent dvent) {
      logger.fatal("handle error processing here");
      MQQueue dlq = null;
      try {
        dlq = openQueueForOutput("SYSTEM.DEAD.LETTER.QUEUE");
      }
      catch (MQException mqe) {
        logger.fatal("Could not open SYSTEM.DEAD.LETTER.QUEUE", mqe);
        return;
      }
      try {
        send(dlq, b, dvent);
      }
      catch (IOException e) {
        logger.fatal("IO Error writing MQ message bytes: " + e);
      }
      catch (MQException ex) {
        logger.fatal("Error emitting to MQ/Series Queue Manager " +
                     "'SYSTEM.DEAD.LETTER.QUEUE@" + adapter.qmanagerParm +
                     "' : Completion code " + ex.completionCode +
                     " Reason code " + ex.reasonCode);
      }

    }

    /**
     * Uses the event's payload once pollForEvent has stored it, and otherwise a fixed error
     * document, so a failure in a listener resends the header-stripped data.
     */
    private final void handleError(MQEvent dvent) {
        logger.debug("handle error processing here");
        byte [] b = null;
        if (dvent != null && dvent.messageBytes != null) {
            b = dvent.messageBytes;
        }
        else {
            b = "<error>Error processing mq message</error>".getBytes();
        }
        handleError(b, dvent);
    }

    /**
     * Opens the request's reply-to queue on its reply-to queue manager, falls back to that
     * manager's dead letter queue, and stops with a log entry if both fail; put errors are logged,
     * not thrown.
     */
    private final void sendReply(String s, MQEvent dvent) {
      //send reply message here
      logger.debug("sending reply: /n" + s);
      MQQueue replyq = null;
      try {
        replyq = openQueueForOutput(replyToQueueName, replyToQueueManagerName);
      }
      catch (MQException mqe) {
        logger.error(mqe.getLocalizedMessage() +
                     "; Could not open " + replyToQueueName + '@' +
                     replyToQueueManagerName +
                     "; will use SYSTEM.DEAD.LETTER.QUEUE.");
        try {
          replyq = openQueueForOutput("SYSTEM.DEAD.LETTER.QUEUE",
                                      replyToQueueManagerName);
        }
       //if here, we can't even open the dlq -- log it
        catch (MQException mqee) {
          logger.fatal(mqee.getLocalizedMessage()
                       + "; Could not open "
                       + "SYSTEM.DEAD.LETTER.QUEUE@"
                       + replyToQueueManagerName);
          return;
        }

      }
      try {
        send(replyq, s.getBytes(), dvent);
      }
      catch (IOException e) {
        logger.fatal("IO Error writing MQ message bytes: " + e);
      }
      catch (MQException ex) {
        logger.fatal("Error emitting to MQ/Series Queue Manager " +
                     "'" + replyToQueueName + '@' + replyToQueueManagerName +
                     "' : Completion code " + ex.completionCode +
                     " Reason code " + ex.reasonCode);
      }

    }

    private final MQQueue openQueueForOutput(String queueName)
        throws MQException {
      return openQueueForOutput(queueName, adapter.qmanagerParm);
    }

    /**
     * Opened for output only and set to fail if the queue manager is quiescing; send closes the
     * queue after its put.
     */
    private final MQQueue openQueueForOutput(String queueName, String queueManagerName)
        throws MQException {
      MQQueue q = null;
      MQException.log = null;
      int openOptionsForOutput = MQC.MQOO_OUTPUT |
          MQC.MQOO_FAIL_IF_QUIESCING;
      q = qm.accessQueue(queueName, openOptionsForOutput, queueManagerName,
                         null, null);
      return q;
    }

    /**
     * Builds a string-format datagram from the bytes, copies the message, correlation and group
     * ids from the event context when set, puts it under syncpoint, closes q and commits. The
     * commit covers all syncpoint work on this connection, so it also commits the request got
     * earlier in the same poll.
     */
    private final void send(MQQueue q, byte[] b, MQEvent dvent) throws MQException,
        IOException {
      MQMessage msg = new MQMessage();
      // Set the format
      //use character format for the reply to force the value to show up in the
      //target queue in standard codepage
      msg.format = MQC.MQFMT_STRING;
      // Set the type (datagram)
      msg.messageType = MQC.MQMT_DATAGRAM;
      MQPutMessageOptions pmo = new MQPutMessageOptions();
      // put the message under syncpoint
      pmo.options = MQC.MQPMO_SYNCPOINT;
      msg.write(b);

      //set the message id
      Object o = dvent == null ? null : dvent.getStandardContextProperty("iwaf.adapterMessageId");
      if (o != null) {
        msg.messageId = (byte[]) o;
      }
      //set the correl id
      o = dvent == null ? null : dvent.getContextProperty("CorrelId");
      if (o != null) {
        msg.correlationId = (byte[]) o;
      }
      //set the groupid
      o = dvent == null ? null : dvent.getContextProperty("GroupId");
      if (o != null) {
        msg.groupId = (byte[]) o;
      }
      //put the message on the queue
      q.put(msg, pmo);
      q.close();
      qm.commit();
    }

    /**
     * The id arrays must hold 24 bytes before any poll, since pollForEvent and processXqh copy
     * exactly 24 bytes into each.
     */
    private final void initFields() {
      correlationId = new byte[ 24 ];
      messageId = new byte[ 24 ];
      releaseRequested = false;
    }

    /**
     * addToActive runs only after setupMQ succeeds, so a failed connection is never counted;
     * startWorkerThread subtracts again if scheduling fails.
     */
    private Worker() throws Exception {
      initFields();
      setupMQ();
      adapter.addToActive();
    }

  }

  /**
   * active stays false while the workers are built, so a failure in startWorkerThread leaves it
   * false and the IllegalStateException reaches the caller. Without a work manager no worker
   * starts, yet the adapter still becomes active.
   */
  public final void activate(Map parameters) throws IllegalStateException {
    active = false;
    logger.debug("activate called.");
    //get & validate input params here
    handleParameters(parameters);

    if (wm != null) {
      workCounter = new WorkCounter(logger, this);
      //start the worker receiver thread here
      startWorkerThread();
    }
    else {
      logger.warn("Work manager not available. Running in design mode only.");
    }

    active = true;
  }

  public final void passivate() {

    // Listeners are told once per passivate, as activation tells them once.
    for (int j = 0, size = listeners.size(); j < size; j++) {
      IInboundEventListener listener = (IInboundEventListener)listeners.get(j);
      listener.onPassivate();
    }

    //return here when all worker threads are finished
    //called by the server when this adapter should stop processing. The adapter
    //blocks until all workers have stopped.
    logger.debug("passivate called.");
    active = false; //set to false before we release workers
    //tell all worker threads to release
    int size = workersList.size();
    for (int j = 0; j < size; j++) {
      IWork worker = (IWork)workersList.get(j);
      worker.release();
      logger.debug("worker thread released.");
    }
    //wait for all worker thread to stop
    int active = 1;
    while (active > 0) {
      synchronized (synchO) {
        active = activeWorkers;
      }
      if (active > 0) {
        try {
          Thread.sleep(100);
        }
        catch (InterruptedException ex) {
        }
      }
    }
    logger.debug("All MQ Worker threads are stopped.");
  }

  public final void destroy() {
    //called by the server when the adapter is about to be permanently
    //removed. The adapter should finish any cleanup tasks. Normally called
    //after passivate

    //if we havent passivated, passivate now
    if (active) {
      logger.warn("Destroy called while adapter is active. Calling passivate.");
      passivate();
    }
  }

  /**
   * A new metadata object on each call, built on the locale manager loaded by init.
   */
  public final IAdapterMetaData getMetaData() {
    //called by the server to query for meta data on the adapter.
    return new AdapterMetaData(lsm);
  }

  /**
   * Adds one option with three groups: the common MQ parameters plus queue, the synctype enum, and
   * interval, mode and limit with the defaults 3000 and 3. The XML is cached, so later calls skip
   * the work.
   */
  private final void BuildDescriptor() {

    Parameter parm = null;
    Option option = null;
    Group group = null;

    if (DESCRIPTOR == null) {
      Descriptor descriptor = new Descriptor();

      option = descriptor.addOption(lsm.getString("option.1"));

      group = option.addGroup(lsm.getString("group.1"));
      MQCommon.addCommonParms(group, lsm);
      parm = group.addParameter("queue",
                                lsm.getString("param.requestq.label"), "string");

      group = option.addGroup(lsm.getString("group.2"));
      parm = group.addParameter("synctype",
                                lsm.getString("param.synctype.label"), "enum");
      parm.setEnum("REQUEST_RESPONSE,REQUEST_ACK,REQUEST");

      group = option.addGroup(lsm.getString("group.3"));
      parm = group.addParameter("interval",
                                lsm.getString("param.interval.label"), "int");
      parm.setDefault(String.valueOf(DEFAULT_POLL_INTERVAL));
      parm = group.addParameter("mode", lsm.getString("param.mode.label"),
                                "enum");
      parm.setEnum("threaded,sequential");
      parm = group.addParameter("limit", lsm.getString("param.limit.label"),
                                "int");
      parm.setDefault(String.valueOf(DEFAULT_WORKER_LIMIT));

      DESCRIPTOR = descriptor.toXML();
    } //desc == null
  }

  /**
   * Both counter methods share synchO with passivate, so its read sees each change.
   */
  final void addToActive() {
    synchronized (synchO) {
      activeWorkers++;
      logger.debug("Added MQ active worker, now:" + activeWorkers);
    }
  }

  final void subtractFromActive() {
    synchronized (synchO) {
      activeWorkers--;
      logger.debug("Subtracted MQ active worker, now:" + activeWorkers);
    }
  }

  /**
   * A missing or non-numeric interval makes Integer.valueOf throw, so the 3000 default is used;
   * "abc" and no entry both give 3000.
   */
  private final void handleParameters(Map parameters) {
    String stringValue;

    try {
      stringValue = (String)parameters.get("interval");
      interval = Integer.valueOf(stringValue).intValue();
    }
    catch (Exception ex) {
      interval = DEFAULT_POLL_INTERVAL;
      logger.warn("Invalid interval provided. Using default : " + interval);
    }

    qmanagerParm = (String)parameters.get("qmanager");
    requestQueueParm = (String)parameters.get("queue");
    hostParm = (String)parameters.get("host");
    portParm = (String)parameters.get("port");
    channelParm = (String)parameters.get("channel");
    logger.info("qmanager: " + qmanagerParm);
    logger.info("queue_name: " + requestQueueParm);

    //get the mode, set to sequential if requested otherwise go threaded
    stringValue = (String)parameters.get("mode");
    // Only the exact value sequential changes mode; any other or missing value leaves it
    // unchanged, which is threaded after initFields.
    if (stringValue != null && stringValue.equals("sequential")) {
      mode = MODE_SEQUENTIAL;
      logger.info("Using sequential mode.");
    }

    stringValue = (String) parameters.get("synctype");
    if (stringValue != null) {
      // Names are matched case-insensitively against InboundEvent.SYNC_TYPE, and the matching
      // index becomes syncType; no match leaves the previous value.
      for (int j = 0; j < InboundEvent.SYNC_TYPE.length; j++) {
        if (stringValue.equalsIgnoreCase(InboundEvent.SYNC_TYPE[j])) {
          syncType = j;
          break;
        }
      }
      logger.info("Using sync type: " + stringValue + " (" + syncType + ").");
    }
    stringValue = (String) parameters.get("xmldoctype");
    if (stringValue != null) {
       // Only false, in any case, turns XML parsing off; other values leave the current setting.
       if (stringValue.equalsIgnoreCase("false"))
         xmlDocType = false;

      logger.info("Using doc type: " +(xmlDocType?"XML":"non-XML"));
    }

    // Sequential mode runs one worker; only threaded mode reads limit from the parameters.
    limit = 1;
    // A limit of "5" starts five workers and a bad value three; zero or a negative number starts
    // none, since startWorkerThread loops limit times.
    if (mode == MODE_THREADED) {
      try {
        stringValue = (String)parameters.get("limit");
        limit = Integer.valueOf(stringValue).intValue();
      }
      catch (Exception ex) {
        limit = DEFAULT_WORKER_LIMIT;
        logger.warn("Invalid thread limit provided. Using default : " + limit);
      }
    }
  }

  //starts the worker threads that receive the mq messages
  private final void startWorkerThread() {

    Worker worker = null;

    // The first failure aborts activation, leaving earlier workers scheduled. Listeners are told
    // once, after the first worker started, as passivate tells them once.
    for (int j = 0; j < limit; j++) {
      try {
        worker = new Worker();
        try {
          wm.scheduleWork(worker);
        }
        catch (Exception se) {
          // Undoes the count the Worker constructor added, since this worker never runs to lower
          // it again.
          subtractFromActive();
          throw se;
        }
        for (int k = 0, size = listeners.size(); j == 0 && k < size; k++) {
          IInboundEventListener listener = (IInboundEventListener)listeners.get(
              k);
          listener.onActivate();
        }
      }
      catch (Exception we) {
        this.active = false;
        logger.error("Worker thread not created. Adapter not activated.");
        throw new IllegalStateException("Problem starting Worker thread " +
                                        we.getMessage());
      }
      logger.info("Worker thread started.");
      // Only scheduled workers are recorded, so passivate releases exactly those.
      workersList.add(worker);
    }
  }

  /**
   * Defaults before any activate: threaded mode, three workers, a 3000 ms wait, sync type 2 and
   * XML documents.
   */
  private final void initFields() {
    workersList = new ArrayList();
    activeWorkers = 0;
    synchO = new Object();
    interval = DEFAULT_POLL_INTERVAL;
    mode = MODE_THREADED;
    limit = DEFAULT_WORKER_LIMIT;
    syncType = 2; //request
    xmlDocType = true;
    active = false;
    counter = 0;
    adapter = null;
  }

  public MQListenerAdapter() {
    initFields();
    // adapter must point at this before any Worker or MQEvent code reads it.
    adapter = this;
  }
}
