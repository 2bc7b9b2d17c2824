package com.cydetia.http.adapter;

import com.cydetia.adapters.IInboundEventListener;
import com.cydetia.adapters.InboundEvent;
import com.cydetia.adapters.util.context.ContextImpl;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.security.ISecurityManager;
import com.cydetia.common.work.IWork;
import com.cydetia.common.work.IWorkManager;
import com.cydetia.common.work.WorkException;
import com.melnero.idom.XmlDocument;
import com.melnero.net.SSLService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A simple HTTP listener that uses the worker threads
 * in a given work manager for the request-response
 * processing.
 *
 */
public class HTTPListener {
       
    /**** Constants *****/
    /** Default number of worker threads to be used for each activation */
    private static final int DEFAULT_WORKER_LIMIT = 3;
    /** Default number of retries for thread allocation  */
    private static final int DEFAULT_RETRY_COUNT = 3;
    /** Default socket timeout set to 3 seconds  */
    private static final int DEFAULT_SOCKET_TIMEOUT = 3000;
    
    /****** Attributes ******/
    /** Reference to a work manager (injected)  */
    private IWorkManager wm;
    /** Server thread work */
    private IWork serverThread;
    /** Limit on the number of active worker threads for the service  */
    private int limit;
    /** Abstracts the functions exposed by this http server */
    private Server server;
    /** RA that created this listener */
    private HTTPListenerAdapter adapter;
    /** Reference to a logger */
    private ILogger logger;
    /** Listening server socket */
    private ServerSocket socket;
    /** keystore. Injected by global services */
    private KeyStore keystore;
    /** keystore password. */
    private String keystorepass;
    /** request-response type */
    private int syncType;
    /** event listeners */
    private List listeners;
    
    /****** Methods ******/
    /**
     * Called when the adapter is activated
     * Throws IllegalStateException to indicate state problem during activation
     */
    public void start() throws IOException {
        logger.debug("activate called.");
        syncType = adapter.getSyncType();
        listeners = adapter.getListeners();
        
        server = new Server(logger, adapter.getRoot());
        
        // keystore and keystorepass stay null when the container has no security manager, because
        // the constructor returns before reading them.
        socket = SSLService.getServerSocket(keystore, keystorepass, null, null, null, false, adapter.getPort(), null, logger);
        // accept() then returns with a SocketTimeoutException (an InterruptedIOException) every 3
        // seconds, so ServerThread can check its release flag. Without the timeout, stop() would
        // not take effect until the next client connected.
        socket.setSoTimeout(DEFAULT_SOCKET_TIMEOUT);
        
        // Without a work manager the socket is still opened and bound, but nothing ever accepts on
        // it.
        if (wm != null)
            startServerThread();
        else
            logger.warn("Work manager not available. Running in design mode only.");
    }
    
    /**
     * Called when the adapter is passivated
     */
    public void stop() {
        logger.debug("passivate called.");
        
        // This only raises the release flag. The server socket is closed by ServerThread after its
        // current accept() times out, so the port can stay bound for up to about 3 seconds after
        // stop() returns.
        if (wm != null)
            if (serverThread != null) {
                serverThread.release();
                logger.debug("serverThread released.");
            }
    }
            
    /**
      * Creates and schedules a work instance to process 
      * the given socket.
      */
     private final void dispatch(Socket socket) throws WorkException, IOException {
        // Each accepted connection becomes its own unit of work. WorkerThread opens the socket
        // streams in its constructor, so an IOException can come from there as well as from
        // scheduling.
        wm.scheduleWork(new WorkerThread(this, socket));
     }
     
    /**
     * Creates a server thread and starts it.
     */
     private final void startServerThread() {
        // The thread gets the socket opened in start(), so start() must run first.
        serverThread = new ServerThread(this, socket);
         
        try {
           wm.scheduleWork(serverThread);
        }
        catch (WorkException we) {
            logger.error("ServerThread not created. Adapter not activated.");
            // Scheduling failure is turned into an unchecked exception, so activate() fails rather
            // than leaving an adapter that accepts nothing.
            throw new IllegalStateException("Problem starting serverThread " + we.getMessage());
        }
        
        logger.info("serverThread started.");        
     }
     
    /**
     * Creates a document. Generically used during
     * inbound processing. 
     *
     */
    private static final IDocument createDocument() {
        return new XmlDocument();
    }
    
    /**
     * Creates a binary document. 
     */
    private static final IDocument createBinaryDocument(byte[] binary) {
        IDocument doc = createDocument();
        
        // set the byte array
        doc.setBytes(binary);
        
        return doc;
    }

    /**
     * Returns true if the given file lies within the given root directory.
     */
    private static boolean isWithinRoot(File root, File file) throws IOException {
        // A missing root is never a container, so with no repository every standalone request gets
        // a 404.
        if (root == null || file == null)
            return false;
        // Canonical paths resolve "..", "." and symbolic links before comparing. For example, root
        // /www with request /www/../etc/passwd resolves to /etc/passwd and is rejected.
        String base = root.getCanonicalPath();
        String path = file.getCanonicalPath();
        if (path.equals(base))
            return true;
        // The trailing separator stops sibling directories from matching. With root /www,
        // /www2/a.html does not start with "/www/" and is rejected, while /www/a.html is accepted.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Initializes the instance attributes to default values
     */
    private final void initDefaults() {
        limit = DEFAULT_WORKER_LIMIT;
    }
     
    /****** Constructors ******/
     
    /**
     * Class constructor
     */
    public HTTPListener(IConfig config, HTTPListenerAdapter adapter) {
        // Defaults are set first so the early return below still leaves limit initialised.
        initDefaults();
        
        // adapter which created the listener
        this.adapter = adapter;
        
        // injected environment 
        wm = config.getContainerServices().getWorkManager();
        logger = config.getContainerServices().getLogger();
        ISecurityManager sm = config.getContainerServices().getSecurityManager();
        // Without a security manager the keystore fields stay null. The adapter refuses https in
        // that case before start() is reached.
        if (sm == null)
            return;
        
        keystore = sm.getKeyStore();
        keystorepass = sm.getKeyStorePass();
    }
            
    /****** Inner Classes ******/
    /**
     * HTTP Event 
     */
    private static class HTTPEvent extends InboundEvent {
        private HTTPRequest request;
        private int syncType;
        private IContext context;
        private IDocument message;
        private IDocument reply;
        
        /** Returns the context of the event */
        public IContext getContext() {
            return context;
        }
        
        /** Returns the message document  */
        public IDocument getMessage() {
            return message;
        }
        
        /** returns the reply document */
        public IDocument getReply() {
            return reply;
        }

        /** Returns the synchronization type. */
        public int getSyncType() {
            return syncType;
        }  
        
        /**
         * Builds context and document event fields
         */
        private final void buildEventFields(ILogger logger) throws Exception {
            // build the event fields...
            message = createDocument();
            reply = createDocument();
            context = new ContextImpl(new HashMap());
                    
            // add headers to the context so the call back can use them
            Iterator i = request.getRequestHeaders().entrySet().iterator();
            while(i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                // Every request header becomes a context attribute under an "iwhttp." prefix, e.g.
                // "Host" becomes "iwhttp.Host". This keeps header names from colliding with the
                // method and URI entries added below.
                String key = "iwhttp." + ((String) entry.getKey());
                String value = (String) entry.getValue();
                context.setAttribute(key, value);
                logger.debug("Adding context '" + key + "' with value '" + value + '\'');
            }
                
            // add the method name (GET, POST, etc.) as well
            context.setAttribute("iwhttp.method", request.getMethodName());
            logger.debug("Adding context 'iwhttp.method' with value '" + request.getMethodName() + '\'');
            
            // URI
            context.setAttribute("iwhttp.uri", request.getURI());
            logger.debug("Adding context 'iwhttp.uri' with value '" + request.getURI() + '\'');
                
            // set the payload
            String body = request.getBody();
            // In this class an HTTPEvent is only built for POST requests, so the body is parsed as
            // the root XML of the message. An unparsable body makes the constructor throw, and the
            // worker answers with 500.
            switch(request.getMethodCode()) {
                case Methods.POST:
                    message.setRootXML(body);
                    break;
                default:
                    message.setChars(request.getBody().toCharArray());
                    break;
                }
        }
        
        /**
         * Event constructor
         */
        private HTTPEvent(ILogger logger, HTTPRequest request, int syncType) throws Exception {
            // The request is the event source, and the fields must be assigned before
            // buildEventFields reads them.
            super(request);
            this.request = request;
            this.syncType = syncType;
            // build context and document
            buildEventFields(logger);
        }
     } // HTTPEvent
    
    /**
     * This provides the implementation for the
     * dispatcher thread for this class.
     */
    private static class WorkerThread implements IWork {
        private HTTPListener httpListener;
        private InboundEvent event;
        private Socket socket;
        private BufferedInputStream inputStream;
        private BufferedOutputStream outputStream;
        
        /** Inbound processing method */
        public void run() {        
            try {
                HTTPRequest req = new HTTPRequest(httpListener.server, inputStream);
                HTTPResponse res = new HTTPResponse(httpListener.server, outputStream);
                req.read();
                
                // for eventing, we need a POST outside standalone mode.
                // the root is the XML that we are interested in processing
                if (httpListener.adapter.isStandalone() || req.getMethodCode() != Methods.POST) {
                    httpListener.logger.info("Standalone mode or request NOT POST.");
                    if (httpListener.adapter.isStandalone()) {
                        httpListener.logger.info("Using wwwroot");
                        File file = httpListener.server.resolveURI(req.getURI());
                        // A file outside the root gets the same 404 as a missing file.
                        if (isWithinRoot(httpListener.adapter.getRoot(), file))
                            res.writeFile(file);
                        else
                            res.writeProblem(404);
                    }
                    else {
                        StringBuffer sb = new StringBuffer("<HTML><BODY>");
                        sb.append("GOT IT. GET '").append(req.getURI()).append("'");
                        sb.append("</BODY></HTML>");
                        res.writeASCIIXML(sb.toString());
                    }
                    socket.close();
                }
                else {
                    // The adapter allows at most one registered listener, so index 0 is the only
                    // one there can be.
                    if (httpListener.listeners.size() > 0) {
                        // process only the first  
                        httpListener.logger.info("Processing ONLY FIRST listener.");
                        IInboundEventListener listener = (IInboundEventListener) httpListener.listeners.get(0);
                        try {
                            HTTPEvent event = new HTTPEvent(httpListener.logger, req, httpListener.syncType);
                            String reply;
                            // syncType is the index the adapter matched in InboundEvent.SYNC_TYPE.
                            // 0 waits for the listener's reply, 1 acknowledges first and then
                            // notifies, 2 notifies and writes nothing itself. Any other value
                            // neither notifies nor writes anything before the socket is closed.
                            switch (httpListener.syncType) {
                                // wait for the inbound server to reply
                                case 0:
                                    // pass the inbound event and wait-see
                                    listener.onMessage(event);
                                    // read the response document
                                    reply = event.getReply().getRootXML();
                                    // A listener that leaves the reply document empty still gets a
                                    // well-formed answer sent to the client.
                                    if (reply == null) {
                                        httpListener.logger.warn("Reply from onMessage event is empty. Using canned reply.");
                                        reply = "<HTML><BODY>GOT IT, BUT NO REPLY</BODY></HTML>";
                                    }
                                    // return the reply to the client
                                    res.writeASCIIXML(reply);
                                    break;
                                // write a canned response (ACK) and do not wait
                                case 1:
                                    // send back a canned reply first
                                    reply = "<HTML><BODY>GOT IT</BODY></HTML>";
                                    // The acknowledgement is written and flushed before onMessage,
                                    // so the client does not wait for the listener.
                                    res.writeASCIIXML(reply);
                                    // pass the inbound event
                                    listener.onMessage(event);
                                    break;
                                // do nothing. Event source will send the reply
                                case 2:
                                    listener.onMessage(event);
                                    break;
                                default:
                                    break;
                            }
                        }
                        catch(Exception e) {
                            // This covers both event construction, such as a body that is not XML,
                            // and listener failures.
                            httpListener.logger.error("Couldn't process HTTP event.", e);
                            res.writeProblem(500);                    
                        }
                    }
                    else {
                        httpListener.logger.error("NO listeners to process HTTP event.");
                        res.writeProblem(500);
                    }
                    // close the socket in any case
                    socket.close();
                }
            }
            catch(Throwable t) {
                // Throwable is caught so that any failure, including a malformed request in
                // read(), ends with the client socket closed. No response is written on this path.
                httpListener.logger.fatal("WorkerThread: problem processing request.", t);
                try {
                    socket.close();
                }
                catch (IOException ioe) {
                    // ignore; the socket is being discarded
                }
            }
        }
        
        /** Releases the resources */
        public void release() {
        }
        
        /** Constructor */
        private WorkerThread(HTTPListener httpListener, Socket socket) throws IOException {
            this.httpListener = httpListener;
            this.socket = socket;
            // Both streams are buffered. HTTPResponse flushes after each response, and the socket
            // close ends the exchange.
            this.inputStream = new BufferedInputStream(socket.getInputStream());
            this.outputStream = new BufferedOutputStream(socket.getOutputStream());
        }
    } // WorkerThread    

    /**
     * This is a server listener thread which accepts
     * socket connections.
     */
    private static class ServerThread implements IWork {
        /** signals termination of thread  */
        private volatile boolean releaseRequested;
        /** reference to the listener  */
        private HTTPListener httpListener;
        /** server socket to accept connections  */
        private ServerSocket serverSocket;
        
        /** Accepts incoming requests and dispatches work */
        public void run() {
            // The check runs once per accept() timeout or accepted connection, bounding how long
            // release() takes to be observed.
            while (!releaseRequested()) {
                try {
                    Socket clientSocket = serverSocket.accept();
                    httpListener.dispatch(clientSocket);
                }
                catch (InterruptedIOException iioe) {
                    // accept timed out; loop to check for release
                }
                catch (WorkException we) {
                    // A connection that could not be scheduled is logged, and the loop keeps
                    // accepting.
                    httpListener.logger.debug("ServerThread: " + we.getMessage(), we);
                }
                catch (IOException ioe) {
                    httpListener.logger.debug("ServerThread: " + ioe.getMessage(), ioe);
                }
            }
            try {
                // The listening socket is closed here, once the loop has seen the release flag.
                serverSocket.close();
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        
        /**
         * release() is called from a different thread than run(). The flag is volatile and also
         * read under the same lock, so the loop sees the change at its next check.
         */
        public synchronized void release() { 
            releaseRequested = true;
        }
        
        /** Returns true if release is requested */
        private final synchronized boolean releaseRequested() { 
            return releaseRequested;
        }        
        
        /** Initializes defaults */
        private final void initDefaults() {
            releaseRequested = false;
        }
        
        /** Constructor */
        private ServerThread(HTTPListener httpListener, ServerSocket serverSocket) {
            initDefaults();
            this.httpListener = httpListener;
            this.serverSocket = serverSocket;
        }
    } // ServerThread
    
}
