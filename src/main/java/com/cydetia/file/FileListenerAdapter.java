/*
 * Polls an inbound directory for files whose names match a mask, turns each file into an XML or
 * binary document, and hands it to every registered listener as a FileEvent. Calls are expected in
 * the order init, addInboundEventListener, activate, passivate, destroy: init creates the listener
 * list and obtains the logger and work manager, and activate reads the parameters and schedules a
 * PollThread that calls poll every interval milliseconds. Each delivery runs as a DispatchThread,
 * either inline (sequential) or scheduled (threaded). In threaded mode, counter, guarded by
 * counterLock and updated by WorkCounter, limits how many deliveries run at once. After the
 * listener returns, the reply is written to the response directory according to syncType.
 */
package com.cydetia.file;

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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inbound File Adapter.
 */
public class FileListenerAdapter
    implements IInboundAdapter {
    /**
     * Default poll interval.
     */
    private static final int DEFAULT_POLL_INTERVAL = 3000;
    /**
     * Default worker thread limit.
     */
    private static final int DEFAULT_WORKER_LIMIT = 0;
    /**
     * Default retry count.
     */
    private static final int DEFAULT_RETRY_COUNT = 3;
    /**
     * Default inbound file mask (a wildcard mask, turned into a regular expression by mask2RL).
     */
    private static final String DEFAULT_INRL = "*";
    /**
     * Default XML file name regular expression.
     */
    private static final String DEFAULT_XMLRL = "^.*(\\.xml)$";
    /**
     * Processing mode: threaded.
     */
    private static final int MODE_THREADED = 1;
    /**
     * Processing mode: sequential.
     */
    private static final int MODE_SEQUENCIAL = 2;

    
    /**
     * Work manager.
     */
    private IWorkManager wm;
    /**
     * Set of adapter listeners.
     */
    private java.util.List listeners;
    /**
     * Thread that polls the file system for files matching pattern.
     */
    private IWork pollThread;
    /**
     * Adapter log.
     */
    private ILogger logger;
    /**
     * Parameter descriptor.
     */
    private String DESCRIPTOR;
    /**
     * Polling interval in milliseconds.
     */
    private int interval;
    /**
     * Polling directory.
     */
    private File indir;
    /**
     * Response/ack directory.
     */
    private File outdir;
    /**
     * Error directory.
     */
    private File errdir;
    /**
     * Processing mode.
     */
    private int mode;
    /**
     * Thread working limit.
     */
    private int limit;
    /**
     * Syncronization type
     */
    private int syncType;
    /**
     * Inbound regular expression.
     */
    private RLHandler inrl;
    /**
     * XML file name regular expression.
     */
    private RLHandler xmlrl;
    
    /**
     * Set true at the end of activate and false by passivate; the poll thread reads it when it
     * exits, to tell whether it was released outside passivate.
     */
    private boolean active;
    /**
     * Number of scheduled deliveries that have started and not yet completed; only WorkCounter
     * changes it, so it stays 0 in sequential mode.
     */
    private int counter;
    private Object counterLock;
    private IWorkListener workCounter;
    /**
     * Built in activate from inrl, so it reflects the mask in force when the adapter was last
     * activated.
     */
    private RLFilenameFilter rlFilenameFilter;
    
    /**
     *@see com.cydetia.adapters.IInboundAdapter
     */
    public void addInboundEventListener(IInboundEventListener l)
        throws IllegalStateException {
        // The list exists only after init, so listeners can be added only once init has run.
        listeners.add(l);
    }

    /**
     *@see com.cydetia.adapters.IInboundAdapter
     */
    public void removeInboundEventListener(IInboundEventListener l)
        throws IllegalStateException {
        listeners.remove(l);
    }
    
    /**
     * Builds the parameter descriptor once and caches its XML in DESCRIPTOR; later calls return
     * without rebuilding it.
     */
    private final void lazyDescriptor() {
        if (DESCRIPTOR == null) {
            Descriptor descriptor = new Descriptor();
            Parameter parm = null;
            Option option = null;
            Group group = null;
            
            option = descriptor.addOption("File Listener");
            group = option.addGroup("Request");
            group.addParameter("indir", "Polling Location", "dir");
            parm = group.addParameter("inrl", "File Mask", "string");
            parm.setDefault(DEFAULT_INRL);
            
            group = option.addGroup("Reponse");
            parm =
                group.addParameter("synctype", "Synchronization Type", "enum");
            parm.setEnum("REQUEST,REQUEST_RESPONSE,REQUEST_ACK,");
            parm = group.addParameter("outdir", "Response/Ack Directory", "dir");
            parm.setRequired(false);

            group = option.addGroup("Advanced");
            parm = group.addParameter("errdir", "Error Directory", "dir");
            parm.setRequired(false);
            parm = group.addParameter("interval", "Poll interval(msec)", "int");
            parm.setDefault(String.valueOf(DEFAULT_POLL_INTERVAL));
            parm = group.addParameter("mode", "Processing Mode", "enum");
            parm.setEnum("sequential,threaded");
            parm = group.addParameter("limit", "Thread limit", "int");
            parm.setDefault(String.valueOf(DEFAULT_WORKER_LIMIT));

            // Only the XML form is kept; the Descriptor object itself is discarded.
            DESCRIPTOR = descriptor.toXML();
        }
    }
    
    public String parametersDescription() {
        lazyDescriptor();
        
        return DESCRIPTOR;
    }


    /**
     * Must run before any other call except parametersDescription, because it sets the logger, the
     * work manager and the listener list that they use.
     */
    public void init(IConfig config)
        throws IllegalArgumentException {
        logger = config.getContainerServices().getLogger();
        wm = config.getContainerServices().getWorkManager();
        logger.info("init called.");
        listeners = new ArrayList();
    }
    
    public void activate(java.util.Map parameters)
        throws IllegalStateException {
        // Kept false while parameters are parsed; if handleParameters or startPollThread throws,
        // the adapter stays inactive.
        active = false;
        logger.debug("activate called.");
        handleParameters(parameters);
        // Without a work manager nothing is polled, but the adapter is still marked active so that
        // it can be configured.
        if (wm != null) {
            rlFilenameFilter = new RLFilenameFilter(inrl);
            workCounter = new WorkCounter(logger, this);
            startPollThread();
        } else {
            logger.warn("Work manager not available. Running in design mode only.");
        }
        active = true;
    }


    public void passivate() {
        // Listeners are told first, then the poll thread is asked to stop; files already being
        // dispatched are not cancelled.
        for (int i = 0, size = listeners.size(); i < size; i++) {
            ((IInboundEventListener)listeners.get(i)).onPassivate(); 
        }
        logger.debug("passivate called.");
        // release only sets a flag, so the poll thread finishes its current poll and wait before
        // it exits.
        if (pollThread != null) {
            pollThread.release();
            logger.debug("pollThread released.");
        }
        active = false;
    }


    public void destroy() {
        if (active) {
            logger.warn("Destroy called while adapter is active. Calling passivate.");
            passivate();
        }
    }
    
    public com.cydetia.adapters.IAdapterMetaData getMetaData() {
        return new AdapterMetaData();
    }
    
    private final void dispatch(IInboundEventListener listener, FileEvent event) throws WorkException {
        // Threaded mode schedules the delivery and returns at once; sequential mode runs it on the
        // poll thread before the next file or listener is handled.
        if (mode == MODE_THREADED) {
            /*
             * Block while the number of running workers exceeds the limit.
             */
            synchronized (counterLock) {
                // Example: with the default limit of 0, a new delivery waits until no scheduled
                // delivery is running; with limit 2, up to three can run at once, because the
                // check is counter > limit.
                while (counter > limit) {
                    logger.debug("Thread counter is greater than limit.");
                    try {
                        // The timeout of one poll interval makes the loop re-read counter at least
                        // that often; an interrupt just repeats the check.
                        counterLock.wait(interval);
                    } catch (InterruptedException e) {
                    }
                }
            }
            // Passing workCounter is what makes counter change; the event's own context goes with
            // the work item.
            wm.scheduleWork(new DispatchThread(this, listener, event), Long.MAX_VALUE, event.context, workCounter);
        } else {
            wm.doWork(new DispatchThread(this, listener, event));
        }
    }
    
    /**
     * Callback of the work manager that keeps counter equal to the number of running scheduled
     * deliveries; each change is made under counterLock, which dispatch also holds while it reads
     * the counter.
     */
    private static class WorkCounter extends WorkAdapter {
        private ILogger logger;
        private FileListenerAdapter adapter;
        
        public void workStarted(WorkEvent e) {
            // Changed from worker callbacks while holding counterLock.
            synchronized (adapter.counterLock) {
                adapter.counter++;
            }
        }
        public void workCompleted(WorkEvent e) {
            synchronized (adapter.counterLock) {
                adapter.counter--;
            }
        }

        private WorkCounter(ILogger logger, FileListenerAdapter adapter) {
            super();
            this.logger = logger;
            this.adapter = adapter;
        }
    }

    
    /**
     * Work item that delivers an event to a listener and writes the reply.
     */
    private static class DispatchThread implements IWork {
        private FileListenerAdapter adapter;
        private IInboundEventListener listener;
        private InboundEvent event;
        
        /**
         *@see com.cydetia.common.work.IWork#run()
         */
        public void run() {
            // If onMessage throws, processReply is not reached and no reply file is written.
            listener.onMessage(event);         
            processReply();
        }
        
        /**
         *@see com.cydetia.common.work.IWork#release()
         */
        public void release() {
        }

        /**
         * Writes nothing when the context has no file name or the reply is null; otherwise the
         * sync type decides what goes to outdir.
         */
        private final void processReply() {            
            String filename  = (String)event.getContext().getAttribute("iwfile.name");
            
            if (filename == null) {
                adapter.logger.warn("Context is missing key 'iwfile.name'.");
                return;
            }
            
            if (event.getReply() == null) {
                adapter.logger.warn("The reply document is null..");
                return;
            }
            
            try {
                // Example: for listener hash 42 and file a.xml, case 0 writes the whole reply as
                // l42_resp_a.xml, case 1 writes a small acknowledgement XML as l42_rack_a.xml, and
                // any other value writes nothing.
                switch (adapter.syncType) {
                    case 0:
                        writeDocument("l" + listener.hashCode() + "_resp_" +
                            filename, event.getReply());
                        break;
                    case 1:
                        // The acknowledgement replaces whatever root XML the listener put into the
                        // reply.
                        event.getReply()
                             .setRootXML("<FILE><OUTPUT NAME=\"" + filename +
                            "\">Processed</OUTPUT></FILE>");
                        Utilities.writeXMLString("l" + listener.hashCode() + "_rack_" +
                            filename, event.getReply().getRootXML(),
                            adapter.outdir);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                adapter.logger.error("Problem processing reply: " + e.getMessage(), e);
            }            
        }

        /**
         * Writes a document to a file in the specified location. Determines if
         * we need to write a string or raw file.
         */
        private final void writeDocument(String filename, IDocument doc)
                throws IOException {
            // Non-empty raw bytes take precedence; a reply that holds only an empty byte array
            // falls back to its root XML.
            byte[] bytes = doc.getBytes();
            if (bytes != null && bytes.length > 0) {
                adapter.logger.debug("Writing binary file '" + filename + "'.");
                Utilities.writeByteArray(filename, bytes, adapter.outdir);
            } else {
                String xml = doc.getRootXML();
                if (xml == null) {
                    // With neither bytes nor XML, no file is created and only an error is logged.
                    adapter.logger.error("Document for writing to file '" +
                        filename + "' is null.");
                } else {
                    adapter.logger.debug("Writing string file '" + filename +
                        "'.");
                    Utilities.writeXMLString(filename, xml, adapter.outdir);
                }
            }
        }

        private DispatchThread(FileListenerAdapter adapter, IInboundEventListener listener, FileEvent event) {
            super();
            this.adapter = adapter;
            this.event = event;
            this.listener = listener;
        }
    }

    /**
     * Thread polls for available files in the polling location.
     */
    private static class PollThread implements IWork {
        /**
         * volatile, and read and written under the object's monitor, so a release made from
         * another thread is seen by the loop.
         */
        private volatile boolean releaseRequested;
        private FileListenerAdapter adapter;

        /**
         *@see com.cydetia.common.work.IWork#run()
         */
        public void run() {
            while (!releaseRequested()) {
                try {
                    adapter.poll();
                } catch (Throwable t) {
                    adapter.logger.warn("Polling failed. Check traces.");
                }
                // The wait is on this work item's own monitor, which release also holds, so the
                // delay is a fixed pause of one poll interval.
                synchronized (this) {
                    try {
                        wait(adapter.interval);
                    } catch (InterruptedException ie) {
                    }
                }
            }
            // passivate clears active after requesting release, so this error appears only when
            // the thread stops while the adapter is still active.
            if (adapter.active) {
                adapter.logger.error("Poll thread released outside adapter passivate.");
            }
        }

        /**
         *@see com.cydetia.common.work.IWork#release()
         */
        public synchronized void release() {
            releaseRequested = true;
        }

        private final synchronized boolean releaseRequested() {
            return releaseRequested;
        }
        
        private final void initDefaults() {
            releaseRequested = false;
        }

        private PollThread(FileListenerAdapter adapter) {
            super();
            initDefaults();
            this.adapter = adapter;
        }
    }

    private final void startPollThread() {
        // A new PollThread is created on each activation, and the field keeps the latest one so
        // that passivate can release it.
        pollThread = new PollThread(this);
        try {
            wm.scheduleWork(pollThread);
            // Listeners get onActivate only after the poll thread was scheduled successfully.
            for (int i = 0, size = listeners.size(); i < size; i++) {
                ((IInboundEventListener)listeners.get(i)).onActivate(); 
            }
        } catch (WorkException we) {
            // Throwing here skips the active = true in activate, so a failed start leaves the
            // adapter inactive.
            active = false;
            logger.error("PollThread not created. Adapter not activated.");
            throw new IllegalStateException("Problem starting pollThread " + we.getMessage());
        }
        logger.info("pollThread started.");
    }
    
    /**
     * Polls the polling directories for files and generates events if any.
     */
    private final void poll() {
        // Without listeners, files stay in the directory and are picked up by a later poll.
        if (listeners.size() <= 0) {
            logger.debug("Aborted poll. No listeners registered.");
            return;
        }
        // Only names accepted by the inbound mask are listed, and subdirectories that match are
        // skipped below.
        File[] files = indir.listFiles(rlFilenameFilter);
        for (int i=0; i<files.length; i++) {
            if (!files[i].isDirectory()) {
                Exception error = null;
                String name = files[i].getName();
                logger.info("Reading file '" + name + "'.");
                // Names ending in .xml are parsed as XML documents; every other matching file is
                // read as raw bytes.
                boolean isXML = xmlrl.match(name);
                try {
                    IDocument message = null;
                    if (isXML) {
                        message = createXMLDocument(files[i]);
                        logger.debug("Created XML document for file '" + files[i] + "'.");
                    } else {
                        message = createBinaryDocument(files[i]);
                        logger.debug("Created Binary document for file '" + files[i] + "'.");
                    }
                    IInboundEventListener listener = null;
                    // The same message document is shared by all listeners, but each gets a new
                    // FileEvent with its own reply and context.
                    for (int j = 0, size = listeners.size(); j < size; j++) {
                        listener = (IInboundEventListener)listeners.get(j); 
                        dispatch(listener, new FileEvent(name, message, syncType));
                    }
                    // The file is deleted once every listener has had a dispatch; in threaded mode
                    // the deliveries may still be running, but they only use the document already
                    // in memory.
                    files[i].delete();
                } catch (IOException ioe) {
                    // A read failure leaves the file in place, so the next poll tries it again.
                    logger.info("Skiping file '" + name + "'." +
                        " due to reading problem. " + ioe.getMessage());
                    error = ioe;
                } catch (WorkException we) {
                    logger.error("Problem dispatching work " + we.getMessage());
                    error = we;
                } catch (Exception e) {
                    logger.info("Problem reading file '" + name + "'. " +
                        e.getMessage(), e);
                    error = e;
                } finally {
                    // Only dispatch or parse failures move the file, and only when an error
                    // directory is set: its bytes are copied to errdir under the same name, then
                    // the original is deleted; otherwise the file stays and is read again on each
                    // poll.
                    if (error != null && errdir != null && !(error instanceof IOException)) {
                        logger.info("Moving file '" + files[i] +
                            "' to error directory.");
                        try {
                            byte[] bytes = readFile(files[i]);
                            Utilities.writeByteArray(files[i].getName(), bytes, errdir);
                            files[i].delete();
                        } catch (Exception e) {
                            logger.fatal("Could not move file '" + files[i] +
                                "' to error directory.", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Inbound event for a polled file.
     */
    private static class FileEvent extends InboundEvent {
        private String name;
        private IDocument message;
        private int syncType;
        private IContext context;
        private IDocument reply;

        /**
         *@see com.cydetia.adapters.InboundEvent
         */
        public IContext getContext() {
            return context;
        }

        /**
         *@see com.cydetia.adapters.InboundEvent
         */
        public IDocument getMessage() {
            return message;
        }

        /**
         *@see com.cydetia.adapters.InboundEvent
         */
        public IDocument getReply() {
            return reply;
        }

        /**
         *@see com.cydetia.adapters.InboundEvent
         */
        public int getSyncType() {
            return syncType;
        }

        /**
         * The file name is stored in the context under iwfile.name, which processReply reads back
         * to name the reply file.
         */
        private FileEvent(String name, IDocument message, int syncType) {
            super(name);
            this.name = name;
            this.message = message;
            this.syncType = syncType;
            // Each event starts with an empty XmlDocument as its reply, which the listener may
            // fill.
            this.reply = createDocument();
            Map ctxMap = new HashMap();
            ctxMap.put("iwfile.name", name);
            this.context = new ContextImpl(ctxMap);
        }
    }

    /**
     * Creates an empty document.
     */
    private static final IDocument createDocument() {
        // Shared by empty reply documents and binary documents, so binary content is carried in an
        // XmlDocument through setBytes.
        return new XmlDocument();
    }
    
    /**
     * Creates a Binary document.
     */
    private static final IDocument createBinaryDocument(File file) throws IOException {
        // An empty file yields a zero-length byte array, which writeDocument later treats as
        // having no bytes.
        IDocument doc = createDocument();
        byte[] binary = readFile(file);
        doc.setBytes(binary);
        return doc;
    }

    /**
     * Creates an XML document.
     */
    private static final IDocument createXMLDocument(File file)
        throws Exception {
        // The stream is closed in finally whether parsing succeeds or throws.
        InputStream is = new FileInputStream(file);
        
        try {
            IDocument idoc = new XmlDocument(is);
            is.close();
            return idoc;
        } finally {
            if (is != null) {
                is.close();
            }
        }        
    }

    /**
     * Reads the whole file into memory, 1024 bytes per read into a buffer that starts at 10240
     * bytes, and returns an array trimmed to the exact length.
     */
    private static final byte[] readFile(File file) throws IOException {
        int BUFFER_SIZE = 10 * 1024;
        int off = 0;
        int bRead = 0;
        int tRead = 0;
        int len = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        InputStream in = new FileInputStream(file);

        try {
            do {
                // Reads land at off, and the growth check below keeps off + len within the buffer.
                bRead = in.read(buffer, off, len);
                // At end of stream the buffer is copied into a new array of exactly tRead bytes;
                // an empty file gives a zero-length array.
                if (bRead == -1) {
                    byte[] temp = new byte[tRead];
                    System.arraycopy(buffer, 0, temp, 0, tRead);
                    buffer = temp;
                    break;
                }
                tRead += bRead;
                off += bRead;
                // Example: after 9216 bytes, 9216 + 1024 reaches 10240, so the buffer doubles to
                // 20480 before the next read.
                if ((off + len) >= BUFFER_SIZE) {
                    BUFFER_SIZE += BUFFER_SIZE;
                    byte[] temp = new byte[BUFFER_SIZE];
                    System.arraycopy(buffer, 0, temp, 0, off);
                    buffer = temp;
                }
            } while (bRead != -1);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return buffer;
    }
    
    /**
     * Reads the activation map; a missing or invalid indir, or a missing outdir when syncType is
     * not 2, throws IllegalArgumentException out of activate, while a bad interval, limit or mask
     * falls back to its default.
     */
    private final void handleParameters(Map parameters) {
        try {
            // A missing or non-numeric value makes valueOf throw, which selects the default of
            // 3000 ms.
            String strInterval = (String)parameters.get("interval");
            interval = Integer.valueOf(strInterval).intValue();
        } catch (Exception e) {
            interval = DEFAULT_POLL_INTERVAL;
            logger.warn("Invalid interval provided. Using default : " +
                interval);
        }
        String strIndir = (String)parameters.get("indir");
        indir = Utilities.checkDirectory(strIndir);
        if (indir == null) {
            throw new IllegalArgumentException("Inbound directory not a valid : " +
                strIndir);
        }
        logger.info("Inbound set for directory: " + indir.getAbsolutePath());
        
        String strSyncType = (String)parameters.get("synctype");
        if (strSyncType != null) {
            // The sync type is the index of the first SYNC_TYPE name that matches ignoring case;
            // with no match, syncType keeps its previous value, 2 on a first activation.
            for (int i=0; i<InboundEvent.SYNC_TYPE.length; i++) {
                if (strSyncType.equalsIgnoreCase(InboundEvent.SYNC_TYPE[i])) {
                    syncType = i;
                    break;
                }
            }
            logger.info("Using sync type: " + strSyncType + " (" + syncType + ").");
        }
        
        String strOutdir = (String)parameters.get("outdir");
        outdir = Utilities.checkDirectory(strOutdir);
        // With sync type 2, processReply writes no file, so that type alone may run without an
        // output directory.
        if (outdir == null && syncType != 2) {
            throw new IllegalArgumentException("Outbound directory not a valid : " +
                strOutdir);
        }
        if (outdir != null) {
            logger.info("Outbound set for directory: " + outdir.getAbsolutePath());
        }

        String strErrdir = (String)parameters.get("errdir");
        // An unusable or missing error directory leaves errdir null, which turns off moving failed
        // files.
        errdir = Utilities.checkDirectory(strErrdir);
        if (errdir != null) {
            logger.info("Error set for directory: " + errdir.getAbsolutePath());
        }
        
        String strMode = (String)parameters.get("mode");
        if (strMode != null && strMode.equals("sequencial")) {
            mode = MODE_SEQUENCIAL;
            logger.info("Using sequential mode.");
        } else if ("threaded".equals(strMode)) {
            mode = MODE_THREADED;
        }
        
        // The limit is read only in threaded mode; in sequential mode it keeps its earlier value,
        // which dispatch then does not use.
        if (mode == MODE_THREADED) {
            try {
                String strLimit = (String)parameters.get("limit");
                limit = Integer.valueOf(strLimit).intValue();
            } catch (Exception e) {
                limit = DEFAULT_WORKER_LIMIT;
                logger.warn("Invalid threaded limit provided. Using default : " +
                    limit);
            }
        }
        String strInrl = null;
        try {
            strInrl = (String)parameters.get("inrl");
            // The file mask is converted into a regular expression; if that fails, the default *
            // mask is used instead.
            inrl = Utilities.mask2RL(strInrl);
        } catch (Exception e) {
            logger.error("Inbound RL '" + strInrl +
                "' syntax error. Using default : " + DEFAULT_INRL, e);
            try {
                inrl = Utilities.mask2RL(DEFAULT_INRL);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }
    
    /**
     * Runs once from the constructor; activate overwrites interval and, where given, mode, limit
     * and syncType.
     */
    private final void initDefaults() {
        interval = DEFAULT_POLL_INTERVAL;
        // Sequential is the default mode; handleParameters sets the mode only when it finds the
        // sequential or threaded value.
        mode = MODE_SEQUENCIAL;
        limit = DEFAULT_WORKER_LIMIT;
        // Sync type 2 is the default, under which processReply writes no reply file and no output
        // directory is needed.
        syncType = 2;
        active = false;
        counter = 0;
        // Created once and kept for the adapter's life, since dispatch and WorkCounter must lock
        // the same object.
        counterLock = new Object();
    }
    
    public FileListenerAdapter() {
        super();
        initDefaults();
        try {
            // The XML name pattern is compiled once here; if compilation throws, the stack trace
            // is printed and xmlrl stays null.
            xmlrl = new RLHandler(DEFAULT_XMLRL);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
}
